package app.hearing;

import android.view.View;
import android.widget.ImageView;

import belraro.audio.ToneGenerator.Ear;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.profile.Profile;
import com.yandex.metrica.YandexMetrica;

import kotlin.jvm.internal.Intrinsics;

/**
 * Skip button. Logs which ear was skipped, then either moves on to the right ear or finishes the
 * test.
 */
public final class SkipEarListener implements View.OnClickListener {
    public final HearingTestFragment2 fragment;

    @Override
    public final void onClick(View view) {
        HearingTestFragment2 fragment = this.fragment;
        Ear ear = fragment.ear;
        Ear left = Ear.LEFT;
        if (ear == left) {
            YandexMetrica.reportEvent("HEARING_TEST_SKIP_LEFT");
            FirebaseAnalytics f = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
            Intrinsics.checkNotNullExpressionValue(f, "FirebaseAnalytics.getIns…Application.getContext())");
            f.logEvent("HEARING_TEST_SKIP_LEFT", null);
        } else {
            YandexMetrica.reportEvent("HEARING_TEST_SKIP_RIGHT");
            FirebaseAnalytics f = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
            Intrinsics.checkNotNullExpressionValue(f, "FirebaseAnalytics.getIns…Application.getContext())");
            f.logEvent("HEARING_TEST_SKIP_RIGHT", null);
        }
        Ear currentEar = fragment.ear;
        // Skipping the left ear records a right-only result, shows the current circle as done and
        // switches to the right ear.
        if (currentEar == left) {
            fragment.skipUsed = true;
            fragment.profile.testedEars = Profile.TestedEars.ONLY_RIGHT;
            ImageView[] imageViewArr = fragment.circle;
            int i = fragment.current;
            imageViewArr[i].setImageDrawable(fragment.doneCircles[i]);
            fragment.doneCircles[fragment.current].start();
            fragment.switchToRightEar();
        } else if (currentEar == Ear.RIGHT && !fragment.skipUsed) {
            fragment.profile.testedEars = Profile.TestedEars.ONLY_LEFT;
            fragment.releaseTonePlayer();
            // Integer.MIN_VALUE equals AudioManager.USE_DEFAULT_STREAM_TYPE.
            fragment.requireActivity().setVolumeControlStream(Integer.MIN_VALUE);
            fragment.host.onTestFinished();
        } else {
            // Skipping both ears would leave nothing tested, so that case, and any other ear
            // value, throws.
            throw new IllegalStateException("onSkipTestEar - impossible state");
        }
    }

    public SkipEarListener(HearingTestFragment2 hearingTestFragment2) {
        this.fragment = hearingTestFragment2;
    }
}

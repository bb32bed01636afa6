/*
 * Handles the skip button of the hearing test. It first logs which ear was skipped. Skipping the
 * left ear marks the skip, completes the current circle's animation and moves on to the right ear.
 * Skipping the right ear, when the left was not skipped, records a left-only result, releases the
 * tone player, restores the default volume stream and finishes the test.
 */
package app.hearing;

import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import belraro.audio.ToneGenerator.Ear;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.profile.Profile;
import com.yandex.metrica.YandexMetrica;

public final class SkipEarListener implements View.OnClickListener {
    public final HearingTestFragment2 fragment;

    @Override
    public final void onClick(View view) {
        HearingTestFragment2 fragment = this.fragment;
        Ear ear = fragment.ear;
        // Any ear other than LEFT is logged as a right-ear skip, including null.
        if (ear == Ear.LEFT) {
            YandexMetrica.reportEvent("HEARING_TEST_SKIP_LEFT");
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
            analytics.logEvent("HEARING_TEST_SKIP_LEFT", null);
        } else {
            YandexMetrica.reportEvent("HEARING_TEST_SKIP_RIGHT");
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
            analytics.logEvent("HEARING_TEST_SKIP_RIGHT", null);
        }
        Ear currentEar = fragment.ear;
        if (currentEar == Ear.LEFT) {
            // skipUsed blocks a later right-ear skip, so this listener cannot end a test with
            // neither ear tested.
            fragment.skipUsed = true;
            fragment.profile.testedEars = Profile.TestedEars.ONLY_RIGHT;
            ImageView[] circles = fragment.circle;
            int index = fragment.current;
            // The current circle shows its done animation before the test switches to the right
            // ear.
            circles[index].setImageDrawable(fragment.doneCircles[index]);
            fragment.doneCircles[fragment.current].start();
            fragment.switchToRightEar();
        } else if (currentEar == Ear.RIGHT && !fragment.skipUsed) {
            fragment.profile.testedEars = Profile.TestedEars.ONLY_LEFT;
            fragment.releaseTonePlayer();
            fragment.requireActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            fragment.host.onTestFinished();
        } else {
            // Reached when the right ear is skipped after the left was already skipped, or when
            // ear is neither LEFT nor RIGHT.
            throw new IllegalStateException("onSkipTestEar - impossible state");
        }
    }

    public SkipEarListener(HearingTestFragment2 hearingTestFragment2) {
        this.fragment = hearingTestFragment2;
    }
}

/*
 * OK handler for the headset-change warning. It records a headset interruption event with no
 * parameters in Yandex Metrica and Firebase Analytics. It then releases the fragment's tone player
 * and reports the aborted test to the fragment's host.
 */
package app.hearing;

import android.content.DialogInterface;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.yandex.metrica.YandexMetrica;

import java.util.Objects;

public final class HeadsetInterruptListener implements DialogInterface.OnClickListener {
    public final HearingTestFragment2 fragment;

    public HeadsetInterruptListener(HearingTestFragment2 hearingTestFragment2) {
        this.fragment = hearingTestFragment2;
    }

    @Override
    public final void onClick(DialogInterface it, int i) {
        HearingTestFragment2 hearingTestFragment2 = this.fragment;
        Objects.requireNonNull(hearingTestFragment2);
        YandexMetrica.reportEvent("HEARING_TEST_INTERRUPTED_HEADSET");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
        // Firebase receives a null parameter bundle here, unlike the user-cancel event, which
        // carries a Reason.
        analytics.logEvent("HEARING_TEST_INTERRUPTED_HEADSET", null);
        hearingTestFragment2.releaseTonePlayer();
        hearingTestFragment2.host.onTestAborted();
    }
}

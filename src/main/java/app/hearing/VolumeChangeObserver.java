/*
 * Watches volume changes and interrupts a hearing test when the volume moves off the maximum. On
 * such a change it logs an automatic interruption with reason Volume, stops the test and sets the
 * fragment's stopped flag. It then shows a warning whose OK button, handled by
 * ResetVolumeListener, restores maximum volume and clears the flag.
 */
package app.hearing;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.yandex.metrica.YandexMetrica;

import java.util.Objects;

public final class VolumeChangeObserver implements androidx.lifecycle.Observer {
    public final HearingTestFragment2 fragment;

    public VolumeChangeObserver(HearingTestFragment2 hearingTestFragment2) {
        this.fragment = hearingTestFragment2;
    }

    @Override
    public final void onChanged(Object o) {
        HearingTestFragment2 hearingTestFragment2 = this.fragment;
        Integer volume = (Integer) o;
        Objects.requireNonNull(hearingTestFragment2);
        // Changes are ignored when the new value equals maxVolume, when no test is running, or
        // when an earlier drop already stopped the test. For example, with maxVolume 15, a value
        // of 12 during a test aborts it once, and further changes show no extra dialogs until OK
        // clears stopped.
        if (volume.intValue() == hearingTestFragment2.volumeController.maxVolume || !hearingTestFragment2.testing || hearingTestFragment2.stopped) {
            return;
        }
        YandexMetrica.reportEvent("HEARING_TEST_INTERRUPTED_AUTO", "{\"Reason\":\"Volume\"}");
        Bundle bundle = new Bundle();
        bundle.putString("Reason", "Volume");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
        analytics.logEvent("HEARING_TEST_INTERRUPTED_AUTO", bundle);
        hearingTestFragment2.stopTest();
        // Set after stopTest so the guard above holds until ResetVolumeListener clears it.
        hearingTestFragment2.stopped = true;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hearingTestFragment2.requireActivity());
        builder.setTitle(R.string.ad_title_warning_bold);
        // The dialog cannot be cancelled, so the volume reset in the OK handler always runs before
        // the user can go on.
        builder.setCancelable(false);
        builder.setMessage(R.string.ad_message_abort_hearing_test_volume);
        builder.setPositiveButton(R.string.ad_button_ok, new ResetVolumeListener(hearingTestFragment2));
        builder.create().show();
    }
}

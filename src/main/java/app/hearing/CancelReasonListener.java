/*
 * Dialog button handler for a user who cancels the hearing test. It logs an interruption event
 * with reason Cancel, releases the fragment's tone player, then tells the fragment's host that the
 * test was aborted.
 */
package app.hearing;

import android.content.DialogInterface;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.yandex.metrica.YandexMetrica;

import java.util.Objects;

public final class CancelReasonListener implements DialogInterface.OnClickListener {
    public final HearingTestFragment2 fragment;

    public CancelReasonListener(HearingTestFragment2 hearingTestFragment2) {
        this.fragment = hearingTestFragment2;
    }

    @Override
    public final void onClick(DialogInterface it, int i) {
        HearingTestFragment2 hearingTestFragment2 = this.fragment;
        Objects.requireNonNull(hearingTestFragment2);
        // The same event name and Reason value go to both analytics services: Yandex Metrica takes
        // them as a JSON string, Firebase as a Bundle.
        YandexMetrica.reportEvent("HEARING_TEST_INTERRUPTED_USER", "{\"Reason\":\"Cancel\"}");
        Bundle bundle = new Bundle();
        bundle.putString("Reason", "Cancel");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
        analytics.logEvent("HEARING_TEST_INTERRUPTED_USER", bundle);
        // The tone player is released before the host is told of the abort.
        hearingTestFragment2.releaseTonePlayer();
        hearingTestFragment2.host.onTestAborted();
    }
}

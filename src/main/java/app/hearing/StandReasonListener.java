/*
 * Shared, stateless dialog handler for the reason Stand. It logs a user interruption with that
 * reason to Yandex Metrica and Firebase Analytics, then cancels the dialog.
 */
package app.hearing;

import android.content.DialogInterface;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.yandex.metrica.YandexMetrica;

public final class StandReasonListener implements DialogInterface.OnClickListener {
    public static final StandReasonListener INSTANCE = new StandReasonListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        YandexMetrica.reportEvent("HEARING_TEST_INTERRUPTED_USER", "{\"Reason\":\"Stand\"}");
        Bundle bundle = new Bundle();
        bundle.putString("Reason", "Stand");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
        analytics.logEvent("HEARING_TEST_INTERRUPTED_USER", bundle);
        // Unlike the Cancel reason, nothing is released and the host is not told; only the dialog
        // closes.
        dialogInterface.cancel();
    }
}

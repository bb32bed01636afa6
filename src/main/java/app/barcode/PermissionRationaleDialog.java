/*
 * A one-argument Kotlin function that fills in a dialog builder. It sets a title and a message
 * about granting the audio recording permission in settings, and makes the dialog non-cancelable.
 * It then wires both buttons to FinishOrSettingsAction objects that receive this instance and,
 * through it, the activity.
 */
package app.barcode;

import android.content.DialogInterface;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.barcodeReader.BarcodeCaptureActivity;

import app.dialog2.DialogBuilderApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the dialog asking to grant the audio recording permission in the settings.
 */
public final class PermissionRationaleDialog extends Lambda<Unit> implements Function1<DialogBuilderApi<? extends DialogInterface>, Unit> {

    public final BarcodeCaptureActivity activity;

    public PermissionRationaleDialog(BarcodeCaptureActivity activity) {
        // The value 1 is the lambda's arity, matching Function1's single receiver parameter.
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(DialogBuilderApi<? extends DialogInterface> receiver) {
        receiver.setTitleResource(R.string.ad_title_permissions_bold);
        receiver.setMessage(R.string.ad_message_permission_audio_record_settings);
        // With cancelling off, the user has to close the dialog through one of the two buttons.
        receiver.setCancelable(false);
        // The first argument picks the action variant: 0 for the positive button and 1 for the
        // negative.
        receiver.setPositiveButton(R.string.ad_button_settings, new unnamed.FinishOrSettingsAction(0,
                                                                                   this));
        receiver.setNegativeButton(R.string.ad_button_cancel, new unnamed.FinishOrSettingsAction(1,
                                                                                 this));
        return Unit.INSTANCE;
    }
}

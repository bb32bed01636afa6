/*
 * Acts as a one-argument Kotlin function on a dialog, choosing its action by mode. In both modes
 * it works on the BarcodeCaptureActivity held by a PermissionRationaleDialog target, and it
 * ignores the dialog argument.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evnovio.belraro.gui.activities.barcodeReader.BarcodeCaptureActivity;
import com.evnovio.belraro.gui.extended.ExtApplication;

import app.barcode.PermissionRationaleDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FinishOrSettingsAction extends Lambda<Unit> implements Function1<DialogInterface, Unit> {
    // Mode 0 opens the app's details screen in system settings; mode 1 finishes the activity.
    @Override
    public final Unit invoke(DialogInterface dialog) {
        switch (mode) {
            case 0:
                String scheme = "package:";

                Exception failure;
                // Leaving this block by break or by the second catch ends in printStackTrace, so
                // failures are logged and Unit is still returned.
                launch:
                {
                    Intent intent;
                    Object targetObject;
                    try {
                        Context context = ExtApplication.getAppContext();
                        Uri uri = Uri.parse(scheme + context.getPackageName());
                        // The URI is "package:" followed by the app's package name, naming this
                        // app's own details screen.
                        intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                        targetObject = this.target;
                    } catch (Exception e) {
                        failure = e;
                        break launch;
                    }

                    // This cast lies outside both try blocks, so a target of another type throws
                    // ClassCastException instead of being logged.
                    PermissionRationaleDialog rationaleDialog = (PermissionRationaleDialog) targetObject;

                    try {
                        BarcodeCaptureActivity activity = rationaleDialog.activity;

                        // The activity's settingsRequestCode tags the request so the result from
                        // settings can be told apart.
                        activity.startActivityForResult(intent, activity.settingsRequestCode);
                        return Unit.INSTANCE;
                    } catch (Exception e) {
                        failure = e;
                    }
                }

                failure.printStackTrace();
                return Unit.INSTANCE;

            case 1:

                // This cast and finish are not in a try, so any exception here reaches the caller.
                PermissionRationaleDialog parent = (PermissionRationaleDialog) this.target;
                parent.activity.finish();
                return Unit.INSTANCE;

        }
        // Any mode other than 0 or 1 throws a NullPointerException.
        throw null;

    }

    public FinishOrSettingsAction(int mode, Object target) {
        // Arity 1 matches the single dialog argument of Function1.
        super(1);
        this.mode = mode;
        this.target = target;
    }

    public final Object target;
    public final int mode;
}

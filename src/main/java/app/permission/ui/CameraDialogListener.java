/*
 * Handles both buttons of the camera settings dialog that PermissionFragment builds. The action
 * code given at construction decides the outcome; the pressed button index is not read. Action 0
 * opens this app's system details screen from the owning fragment, tagged with the camera settings
 * request code so that its onActivityResult checks the permission again. Action 1 reports the
 * camera permission as denied.
 */
package app.permission.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.evnovio.belraro.gui.extended.ExtApplication;

public final class CameraDialogListener implements DialogInterface.OnClickListener {

    public final int action;
    /**
     * Cast to PermissionFragment on every click, so any other type fails with ClassCastException.
     */
    public final Object owner;

    public CameraDialogListener(int action, Object owner) {
        this.action = action;
        this.owner = owner;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                Context context = ExtApplication.getAppContext();
                // The "package:" URI with this app's package name points the details settings
                // screen at this app.
                Uri intentUri = Uri.parse("package:"
                        + context.getPackageName());
                Intent settingsIntent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intentUri);
                ((PermissionFragment) owner)
                        .startActivityForResult(settingsIntent,
                                PermissionFragment.SETTINGS_CAMERA_REQUEST_CODE);
                break;
            case 1:
                ((PermissionFragment) owner)
                        .onPermissionDenied(Manifest.permission.CAMERA);
                break;
            default:
                throw null;
        }
    }
}

/*
 * Shared dialog button handler that sets the VolumeController singleton's volume to that
 * controller's maxVolume, then cancels the dialog.
 */
package app.profiles.ui;

import android.content.DialogInterface;

import app.audio.volume.VolumeController;

public final class ResetDialogListener implements DialogInterface.OnClickListener {
    public static final ResetDialogListener instance = new ResetDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VolumeController controller = VolumeController.instance;
        controller.setVolume(controller.maxVolume);
        dialog.cancel();
    }
}

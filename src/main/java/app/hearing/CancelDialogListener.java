package app.hearing;

import android.content.DialogInterface;

import app.audio.volume.VolumeController;

/**
 * Sets the fragment's volume to maxVolume before cancelling the dialog; volumeController must be set
 * by then.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public final HearingTestFragment fragment;

    public CancelDialogListener(HearingTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        VolumeController volumeController = fragment.getVolumeController();
        volumeController.setVolume(volumeController.maxVolume);
        dialogInterface.cancel();
    }
}

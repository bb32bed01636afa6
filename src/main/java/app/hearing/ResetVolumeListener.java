/*
 * OK handler for the volume warning. It sets the volume back to the controller's maximum, clears
 * the fragment's stopped flag and cancels the dialog.
 */
package app.hearing;

import android.content.DialogInterface;

import app.audio.volume.VolumeController;

public final class ResetVolumeListener implements DialogInterface.OnClickListener {
    public final HearingTestFragment2 fragment;

    public ResetVolumeListener(HearingTestFragment2 hearingTestFragment2) {
        this.fragment = hearingTestFragment2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        HearingTestFragment2 hearingTestFragment2 = this.fragment;
        VolumeController volumeController = hearingTestFragment2.volumeController;
        volumeController.setVolume(volumeController.maxVolume);
        // Clearing stopped lets VolumeChangeObserver react to later volume drops again; while the
        // flag is set, that observer ignores every change.
        hearingTestFragment2.stopped = false;
        dialogInterface.cancel();
    }
}

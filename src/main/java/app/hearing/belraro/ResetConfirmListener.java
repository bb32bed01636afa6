/*
 * Shared dialog button handler that sets the shared volume controller to its maximum volume, then
 * cancels the dialog.
 */
package app.hearing.belraro;

import android.content.DialogInterface;

import app.audio.volume.VolumeController;

public final class ResetConfirmListener implements DialogInterface.OnClickListener
{
	public static final ResetConfirmListener INSTANCE = new ResetConfirmListener();
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		VolumeController.instance.setVolume(VolumeController.instance.maxVolume);
		dialog.cancel();
	}
}

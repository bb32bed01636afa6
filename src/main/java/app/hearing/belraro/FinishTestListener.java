/*
 * Ends the test from a dialog button: it cancels the dialog, stops and clears any running
 * microphone recorder of the fragment, then reports the test ready to the fragment's listener.
 */
package app.hearing.belraro;

import android.content.DialogInterface;

import belraro.audio.MicRecorder;

public final class FinishTestListener implements DialogInterface.OnClickListener
{
	public final BelraroTestFragment fragment;

	public FinishTestListener(BelraroTestFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		MicRecorder recorder = fragment.soundRecorder;
		if (recorder != null)
		{
			recorder.stop();
			fragment.soundRecorder = null;
		}
		fragment.listener.onTestReady();
	}
}

/*
 * Aborts the test from a dialog button: it cancels the dialog, stops and clears any running
 * microphone recorder, then tells the fragment's listener the test was aborted.
 */
package app.hearing.belraro;

import android.content.DialogInterface;

import belraro.audio.MicRecorder;

public final class ToneCancelListener implements DialogInterface.OnClickListener
{
	public final BelraroTestFragment fragment;

	public ToneCancelListener(BelraroTestFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		MicRecorder recorder = this.fragment.soundRecorder;
		if (recorder != null)
		{
			recorder.stop();
			this.fragment.soundRecorder = null;
		}
		this.fragment.listener.onTestAbort();
	}
}

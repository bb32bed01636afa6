/*
 * Passes each microphone sample batch to the fragment's noise level view, dropping batches while
 * that field is null.
 */
package app.hearing.belraro;

import com.evnovio.belraro.gui.customView.NoiseLevelView;

import belraro.audio.MicRecorder;

public final class NoiseDataListener implements MicRecorder.SamplesListener
{
	public final BelraroTestFragment fragment;

	public NoiseDataListener(BelraroTestFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onSamples(short[] data)
	{
		// Read once into a local so the null check and the call see the same view.
		NoiseLevelView noiseLevelView = fragment.noiseLevelView;
		if (noiseLevelView != null)
			noiseLevelView.setData(data);
	}
}

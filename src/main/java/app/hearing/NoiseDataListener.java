/*
 * Receives microphone sample buffers from MicRecorder and passes each one to the fragment's noise
 * level indicator for display.
 */
package app.hearing;

import belraro.audio.MicRecorder.SamplesListener;

import com.evnovio.belraro.gui.customView.NoiseLevelView;

public final class NoiseDataListener implements SamplesListener {
    public final HearingTestFragment2 fragment;

    @Override
    public final void onSamples(short[] buf) {
        NoiseLevelView noiseLevelView = fragment.noiseLevelIndicator;
        // Buffers that arrive while the indicator is null are dropped.
        if (noiseLevelView != null) {
            noiseLevelView.setData(buf);
        }
    }

    public NoiseDataListener(HearingTestFragment2 hearingTestFragment2) {
        this.fragment = hearingTestFragment2;
    }
}

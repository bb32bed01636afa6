/*
 * Observer that, for each non-null snapshot, adds its amplitude to the record visualizer and shows
 * its duration as timer text.
 */
package app.recorder;

import androidx.lifecycle.Observer;

import com.evnovio.belraro.gui.activities.recorder.RecordFragment;

/**
 * Updates the timer display and amplitude stream.
 */
public final class RecordTimeObserver implements Observer<RecorderViewModel.RecordingSnapshot> {
    public final RecordFragment recordFragment;

    public RecordTimeObserver(RecordFragment recordFragment) {
        this.recordFragment = recordFragment;
    }

    @Override
    public final void onChanged(RecorderViewModel.RecordingSnapshot snapshot) {
        if (snapshot != null) {
            byte amplitude = snapshot.amplitude;
            recordFragment.visualizer.addSample(amplitude);
            // formatTime turns durationMillis into the timer text. Both views change once per
            // snapshot, so each tick adds exactly one sample.
            recordFragment.timerView.setText(recordFragment.formatTime(snapshot.durationMillis));
        }
    }
}

package app.recorder;

/**
 * Holds a level and duration until run, then publishes them together as one RecordingSnapshot.
 */
public final class DelayedEventPoster implements Runnable {
    public final RecorderViewModel.RecorderListener source;
    public final short level;
    public final long durationMillis;

    public DelayedEventPoster(RecorderViewModel.RecorderListener source, short level, long durationMillis) {
        this.source = source;
        this.level = level;
        this.durationMillis = durationMillis;
    }

    @Override
    public final void run() {
        RecorderViewModel.RecorderListener listener = this.source;
        short level = this.level;
        long durationMillis = this.durationMillis;

        // view model that owns the listener
        RecorderViewModel viewModel = listener.outer;
        // The level is narrowed to a byte, so values outside -128 to 127 wrap; 300 becomes 44.
        RecorderViewModel.RecordingSnapshot event = viewModel.new RecordingSnapshot((byte) level, durationMillis);
        viewModel.recordingSnapshot.setValue(event);
    }
}

package app.recorder;

/**
 * Holds a code and timestamp until run, then publishes them together as one SnapshotEvent.
 */
public final class DelayedEventPoster implements Runnable {
    public final RecorderViewModel.RecorderListener source;
    public final short code;
    public final long timestamp;

    public DelayedEventPoster(RecorderViewModel.RecorderListener source, short code, long timestamp) {
        this.source = source;
        this.code = code;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        RecorderViewModel.RecorderListener listener = this.source;
        short code = this.code;
        long timestamp = this.timestamp;

        // view model that owns the listener
        RecorderViewModel viewModel = listener.outer;
        // The code is narrowed to a byte, so values outside -128 to 127 wrap; 300 becomes 44.
        RecorderViewModel.RecordingSnapshot event = viewModel.new RecordingSnapshot((byte) code, timestamp);
        viewModel.recordingSnapshot.setValue(event);
    }
}

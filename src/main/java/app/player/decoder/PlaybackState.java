package app.player.decoder;

/**
 * Player state reported to {@link DecoderEventListener#onStateChanged}: 1 idle, 2 prepared,
 * 3 playing, 4 paused, 7 completed.
 */
public class PlaybackState {
    public final int state;

    public PlaybackState(int state) {
        this.state = state;
    }
}

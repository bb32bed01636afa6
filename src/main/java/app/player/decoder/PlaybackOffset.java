package app.player.decoder;

/**
 * Class for hold playback offset information.
 */
public class PlaybackOffset {
    /**
     * Offset counted in samples, starting at 0.
     */
    public int sampleOffset = 0;
}

package app.player.decoder;

import app.player.decoder.event.DecoderErrorEvent;

/**
 * Interface for notify about changes inside {@link app.player.decoder} package
 */
public interface DecoderEventListener {

    /**
     * Position in milliseconds.
     */
    void onPosition(long ms);

    void onError(DecoderErrorEvent event);

    void onStateChanged(PlaybackState state);
}

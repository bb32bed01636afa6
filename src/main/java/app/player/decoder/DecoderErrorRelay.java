/*
 * Posts decoder errors to the player's handler as message 2, carrying a DecoderErrorEvent, so they
 * are handled on that handler's thread. DecoderThread also reaches the player through the player
 * field.
 */
package app.player.decoder;

import android.os.Handler;

import app.player.decoder.event.DecoderErrorEvent;

/**
 * Links {@link DecoderThread} to {@link DecoderPlayer} and relays its errors.
 */
public class DecoderErrorRelay implements DecoderThread.DecoderListener {

    public final DecoderPlayer player;

    public DecoderErrorRelay(DecoderPlayer player) {
        this.player = player;
    }

    public void reportError(DecoderThread.DecoderException exception) {
        Handler handler = player.handler;
        handler.sendMessage(handler.obtainMessage(2, new DecoderErrorEvent(exception.getMessage(), exception)));
    }

}

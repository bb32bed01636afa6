package app.player.decoder.event;

/**
 * Error raised by the decoder, delivered through {@link app.player.decoder.DecoderEventListener#onError}.
 */
public class DecoderErrorEvent {
    private final String message;
    private final Throwable cause;

    public DecoderErrorEvent(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }
}

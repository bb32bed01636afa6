package app.player.decoder.chunk;

/**
 * Processes the decoded 256-sample chunks before they are played (see DecoderThread).
 */
public interface ChunkProcessor {
}

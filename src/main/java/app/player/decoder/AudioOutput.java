package app.player.decoder;

import android.media.AudioTrack;

/**
 * Class that contains the {@link AudioTrack} that plays decoded pcm buffers.
 */
public final class AudioOutput {
    /**
     * Audio track that plays the decoded samples
     */
    public AudioTrack track;
}

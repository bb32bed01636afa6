package unnamed;

import android.media.MediaPlayer;

public final class PlaybackEndedHandler implements MediaPlayer.OnCompletionListener {

    // Both modes forward the completion to the owner.
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (mode) {
            case 0: {
                ((MediaPlayer.OnCompletionListener) this.owner).onCompletion(mediaPlayer);
                return;
            }

            case 1:
                ((MediaPlayer.OnCompletionListener) this.owner).onCompletion(mediaPlayer);
                return;

        }
        // Any mode other than 0 or 1 throws NullPointerException.
        throw null;

    }

    /**
     * This must be a MediaPlayer.OnCompletionListener. Any other type fails the cast only when playback
     * completes.
     */
    public final Object owner;
    public final int mode;

    public PlaybackEndedHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;

    }
}

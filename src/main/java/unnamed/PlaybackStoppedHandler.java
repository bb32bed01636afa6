package unnamed;

import android.media.MediaPlayer;

/**
 * Forwards the completion to its owner just as PlaybackFinishedHandler does, so listeners cannot tell the two apart.
 */
public final class PlaybackStoppedHandler implements MediaPlayer.OnCompletionListener {

    // Both modes forward the completion to the owner.
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (mode) {
            case 0:
                ((MediaPlayer.OnCompletionListener) this.owner).onCompletion(mediaPlayer);
                return;
            case 1:
                ((MediaPlayer.OnCompletionListener) this.owner).onCompletion(mediaPlayer);
                return;
        }

        // Any mode other than 0 or 1 throws NullPointerException.
        throw null;

    }

    public final Object owner;
    public final int mode;

    public PlaybackStoppedHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }
}

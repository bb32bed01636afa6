package unnamed;

import android.media.MediaPlayer;

/**
 * Emits the same finishedEvent as PlaybackFinishedHandler, so listeners cannot tell the two apart.
 */
public final class PlaybackStoppedHandler implements MediaPlayer.OnCompletionListener {

    // Both modes forward the completion as an empty event.
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (mode) {
            case 0:
                ((AudioPlayer$Playback) this.owner).this$1.this$0.finishedEvent.emit(null);
                return;
            case 1:
                ((AudioPlayer$Playback) this.owner).this$1.this$0.finishedEvent.emit(null);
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

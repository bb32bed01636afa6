package unnamed;

import android.media.MediaPlayer;

public final class PlaybackFinishedHandler implements MediaPlayer.OnCompletionListener {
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

    /**
     * This must be an AudioPlayer$Playback. Any other type fails the cast only when playback
     * completes.
     */
    public final Object owner;
    public final int mode;

    public PlaybackFinishedHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;

    }
}

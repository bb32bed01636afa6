package unnamed;

import android.media.MediaPlayer;

public final class PlaybackEndedHandler implements MediaPlayer.OnCompletionListener {

    // Both modes forward the completion as an empty event.
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (mode) {
            case 0: {
                ((SoundPlayer$Playback) this.owner).this$1.this$0.endedEvent.emit(null);
                return;
            }

            case 1:
                ((SoundPlayer$Playback) this.owner).this$1.this$0.endedEvent.emit(null);
                return;

        }
        // Any mode other than 0 or 1 throws NullPointerException.
        throw null;

    }

    /**
     * This must be a SoundPlayer$Playback. Any other type fails the cast only when playback
     * completes.
     */
    public final Object owner;
    public final int mode;

    public PlaybackEndedHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;

    }
}

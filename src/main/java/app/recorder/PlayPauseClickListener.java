package app.recorder;

import android.media.AudioManager;
import android.view.View;

import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;
import com.evnovio.belraro.ndk.MediaManager;

public final class PlayPauseClickListener implements View.OnClickListener {
    public final PlayerFragment playerFragment;

    public PlayPauseClickListener(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onClick(View ignored) {
        PlayerFragment fragment = this.playerFragment;
        boolean playing = fragment.playing;
        RecordViewModel viewModel = fragment.viewModel;
        // playing is set on code 5, so the click pauses.
        if (!playing) {
            // Playback starts only when the audio focus is granted. Any other result leaves the
            // player as it was.
            if (MediaManager.INSTANCE.requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                viewModel.player.play();
            }
        } else {
            viewModel.player.pause();
        }
    }
}

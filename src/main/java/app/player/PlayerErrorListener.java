package app.player;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Its only effect is setting errorFlag. Every other callback keeps Player.Listener's default.
 */
public final class PlayerErrorListener implements Player.Listener {

    public final PlayerViewModel viewModel;

    public PlayerErrorListener(PlayerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Sets errorFlag on every playback error the player raises.
     */
    @Override public void onPlayerError(PlaybackException error) {
        viewModel.errorFlag.setValue(true);
    }
}

/*
 * Observer that ignores the number it receives and, on each change, rebuilds the fragment's
 * carousel from whatever profile the player holds at that moment.
 */
package app.recorder;

import androidx.lifecycle.Observer;

import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;

/**
 * Re-applies the player's current profile on every change.
 */
public final class PlayerProfileObserver implements Observer<Integer> {
    public final PlayerFragment playerFragment;

    public PlayerProfileObserver(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    /**
     * A null value needs no check because the value is never used.
     */
    @Override
    public final void onChanged(Integer integer) {
        PlayerFragment fragment = this.playerFragment;
        fragment.setupCarousel(fragment.viewModel.player.getCurrentProfile());
    }
}

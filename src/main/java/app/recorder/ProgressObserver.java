/*
 * Observer that moves the player visualizer's progress mark to each value it receives.
 */
package app.recorder;

import androidx.lifecycle.Observer;

import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;

public final class ProgressObserver implements Observer<Long> {
    public final PlayerFragment playerFragment;

    public ProgressObserver(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onChanged(Long longValue) {
        PlayerFragment fragment = this.playerFragment;
        // Null is skipped so that longValue() is never called on it; any other value is passed on
        // unchanged as a long.
        if (longValue != null) {
            long progress = longValue.longValue();

            fragment.visualizer.setProgress(progress);
        }
    }
}

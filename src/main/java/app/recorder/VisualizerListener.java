/*
 * Progress listener of the player visualizer that holds a reference to the player fragment and
 * declares no methods of its own.
 */
package app.recorder;

import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;
import com.evnovio.belraro.gui.customView.PlayerVisualizer;

/**
 * Listener attached to the player visualizer.
 */
public final class VisualizerListener implements PlayerVisualizer.ProgressListener {
    public final PlayerFragment playerFragment;

    public VisualizerListener(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }
}

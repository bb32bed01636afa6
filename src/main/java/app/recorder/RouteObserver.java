/*
 * Observer that reloads the player fragment's profiles whenever a non-null route number arrives.
 * The number itself is not used, so every route change triggers the same reload.
 */
package app.recorder;

import androidx.lifecycle.Observer;

import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;

public final class RouteObserver implements Observer<Integer> {
    public final PlayerFragment playerFragment;

    public RouteObserver(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onChanged(Integer route) {
        PlayerFragment fragment = this.playerFragment;
        if (route != null) {
            fragment.loadProfiles();
        }
    }
}

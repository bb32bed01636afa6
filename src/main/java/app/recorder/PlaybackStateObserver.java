package app.recorder;

import androidx.lifecycle.Observer;

import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;

public final class PlaybackStateObserver implements Observer<Integer> {
    public final PlayerFragment playerFragment;

    public PlaybackStateObserver(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onChanged(Integer type) {
        PlayerFragment fragment = this.playerFragment;
        // Null is ignored. Every non-null value reloads the profiles, whatever its number.
        if (type != null) {
            int currentType = type.intValue();

            fragment.loadProfiles();
        }
    }
}

/*
 * Observer that turns integer codes into player screen updates. Code 1 shows progress, 2 hides it
 * and refreshes playback, 3 shows a deletion canceled toast, and 4 leaves the screen. Codes 5, 7
 * and 8 set the playing flag and the matching play or pause button face.
 */
package app.recorder;

import androidx.lifecycle.Observer;

import android.widget.Toast;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;

public final class PlayerStateObserver implements Observer<Integer> {
    public final PlayerFragment playerFragment;

    public PlayerStateObserver(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onChanged(Integer integer) {
        PlayerFragment fragment = this.playerFragment;
        // Null is skipped before the switch, since unboxing it would throw.
        if (integer == null) return;
        switch (integer) {
            case 1:
                fragment.hostActivity.showProgress();
                break;
            case 2:
                fragment.hostActivity.dismissProgress();
                fragment.updatePlayback();
                break;
            case 3:
                Toast.makeText(fragment.requireActivity(),
                        fragment.getString(R.string.player_deleting_canceled), Toast.LENGTH_LONG).show();
                break;
            case 4:
                fragment.hostActivity.onBackPressed();
                break;
            case 5:
                // playing makes the play button pause instead.
                fragment.playing = true;
                fragment.playButton.setBackgroundResource(R.drawable.selector_recorder_pause);
                break;
            // Both 7 and 8 reset the button to the play state; 6 and every other code have no
            // effect.
            case 7:
            case 8:
                fragment.playing = false;
                fragment.playButton.setBackgroundResource(R.drawable.selector_recorder_play);
                break;
        }
    }
}

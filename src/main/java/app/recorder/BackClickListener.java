/*
 * Click handler that makes the player fragment's host activity go back as if the back key were
 * pressed.
 */
package app.recorder;

import android.view.View;

import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;

/**
 * Navigates back to the previous screen.
 */
public final class BackClickListener implements View.OnClickListener {
    public final PlayerFragment playerFragment;

    public BackClickListener(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onClick(View view) {
        // Throws if the fragment has no activity.
        this.playerFragment.requireActivity().onBackPressed();
    }
}

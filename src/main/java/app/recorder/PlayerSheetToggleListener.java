/*
 * Click handler that switches the player fragment's bottom sheet between expanded and collapsed.
 */
package app.recorder;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;

public final class PlayerSheetToggleListener implements View.OnClickListener {
    public final PlayerFragment playerFragment;

    public PlayerSheetToggleListener(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onClick(View ignored) {
        PlayerFragment fragment = this.playerFragment;
        // fragment.bottomSheet must be assigned before the first click, since it is used without a
        // null check.
        BottomSheetBehavior sheet = fragment.bottomSheet;
        // Any state other than STATE_EXPANDED expands the sheet. Only an expanded sheet
        // collapses.
        if (sheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            // For example, a hidden, half-expanded or settling sheet opens fully on the first
            // click.
            sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
}

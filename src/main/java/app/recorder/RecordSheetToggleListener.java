/*
 * Click handler that switches the record fragment's bottom sheet between expanded and collapsed.
 */
package app.recorder;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.evnovio.belraro.gui.activities.recorder.RecordFragment;

public final class RecordSheetToggleListener implements View.OnClickListener {
    public final RecordFragment recordFragment;

    public RecordSheetToggleListener(RecordFragment recordFragment) {
        this.recordFragment = recordFragment;
    }

    @Override
    public final void onClick(View v) {
        RecordFragment fragment = this.recordFragment;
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

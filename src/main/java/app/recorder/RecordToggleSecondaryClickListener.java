package app.recorder;

import android.view.View;

import com.evnovio.belraro.gui.activities.recorder.RecordFragment;

public final class RecordToggleSecondaryClickListener implements View.OnClickListener {
    public final RecordFragment recordFragment;

    public RecordToggleSecondaryClickListener(RecordFragment recordFragment) {
        this.recordFragment = recordFragment;
    }

    @Override
    public final void onClick(View view) {
        // Same action as RecordToggleClickListener, so both views toggle identically.
        this.recordFragment.toggleDuration();
    }
}

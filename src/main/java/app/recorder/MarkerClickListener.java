/*
 * Adds a marker through the recorder held by the fragment's view model each time the view it is
 * attached to is clicked.
 */
package app.recorder;

import android.view.View;

import com.evnovio.belraro.gui.activities.recorder.RecordFragment;

public final class MarkerClickListener implements View.OnClickListener {
    public final RecordFragment recordFragment;

    public MarkerClickListener(RecordFragment recordFragment) {
        this.recordFragment = recordFragment;
    }

    @Override
    public final void onClick(View view) {
        this.recordFragment.viewModel.belraroRecorder.addMarker();
    }

}

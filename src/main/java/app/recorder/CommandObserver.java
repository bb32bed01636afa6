/*
 * Reacts to integer commands from LiveData by driving the record fragment's progress dialog,
 * controls and toasts. Null, -1 and any value other than 2 to 6 are ignored. Command 2 shows
 * progress and 3 hides it.
 */
package app.recorder;

import android.widget.Toast;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.recorder.RecordFragment;

import androidx.lifecycle.Observer;

public final class CommandObserver implements Observer {
    public final RecordFragment recordFragment;

    public CommandObserver(RecordFragment recordFragment) {
        this.recordFragment = recordFragment;
    }

    @Override
    public final void onChanged(Object value) {
        RecordFragment recordFragment = this.recordFragment;
        Integer command = (Integer)value;

        if ((command != null) && (command != -1)) {

            if (command == 2) {
                recordFragment.hostActivity.showProgress();
            }

            if (command == 3) {
                recordFragment.hostActivity.dismissProgress();
            }

            // Commands 4 and 5 both end a save: the visualizer is reset and every control is
            // refreshed from one recording state read once, then the toast tells failure (4) from
            // success (5).
            if ((command == 4) || (command == 5)) {

                recordFragment.hostActivity.dismissProgress();
                recordFragment.resetVisualizer();

                int state = recordFragment.viewModel.getRecordingState();

                recordFragment.applyDurationMode(state);
                recordFragment.updateMarkerState(state);
                recordFragment.updateToggleState(state);
                recordFragment.updateSaveState(state);

                if (command == 4) {
                    Toast.makeText(recordFragment.getActivity(), recordFragment.getString(R.string.text_save_fail), Toast.LENGTH_SHORT).show();
                }

                if (command == 5) {
                    Toast.makeText(recordFragment.getActivity(), recordFragment.getString(R.string.text_save_success), Toast.LENGTH_SHORT).show();
                }
            }

            // Command 6 only refreshes the duration mode.
            if (command == 6) {
                int state = recordFragment.viewModel.getRecordingState();

                recordFragment.applyDurationMode(state);
            }
        }
    }
}

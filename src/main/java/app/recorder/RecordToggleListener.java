/*
 * Checked-change handler of the record toggle. A tagged change is skipped once. Otherwise an
 * unsubscribed user is sent to the purchase offer, a missing record permission leads to a
 * permission request, and a subscribed user who has the permission toggles recording in buffer or
 * file mode. The toggle's result code picks a warning, and the recorder state that follows drives
 * four fragment updates.
 */
package app.recorder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.navigation.fragment.NavHostFragment;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.recorder.RecordFragment;

import app.billing.SubscriptionState;

public final class RecordToggleListener
        implements CompoundButton.OnCheckedChangeListener {
    public final RecordFragment recordFragment;

    public RecordToggleListener(RecordFragment recordFragment) {
        this.recordFragment = recordFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
        RecordFragment fragment = this.recordFragment;
        // The new checked state is not read; what happens depends on the tag, the subscription and
        // the recorder's state.
        Object tag = fragment.toggle.getTag();
        RecorderViewModel.ToggleResult result;
        if (tag != null) {
            // A non-null tag marks one change to ignore, and clearing it lets the next change run
            // the full logic.
            fragment.toggle.setTag(null);
        } else {
            SubscriptionState billingManager = SubscriptionState.INSTANCE;
            int subscriptionState = billingManager.getSubscriptionLiveData().getValue().getState();
            // Only state 1 counts as subscribed.
            boolean subscribed = subscriptionState == 1;
            if (!subscribed) {
                NavHostFragment.findNavController(fragment).navigate(R.id.action_global_purchaseOfferActivity, null, null);
                toggle.setChecked(false);
            } else {
                boolean hasRecordPermission = ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (!hasRecordPermission) {
                    // recordingMode is set before the request, so it is already in place when the
                    // request runs.
                    fragment.recordingMode = 1;
                    fragment.requestRecordAudio();
                } else {
                    RecorderViewModel viewModel = fragment.viewModel;
                    if (viewModel.useBufferMode) {
                        result = viewModel.toggleBufferRecording();
                    } else {
                        result = viewModel.toggleFileRecording();
                    }
                    // -1 from either toggle opens the no-space dialog, -2 comes only from file
                    // mode and shows a toast, and 0 shows nothing.
                    if (result.result == -1) {
                        fragment.showNoSpaceDialog();
                    }
                    if (result.result == -2) {
                        Context context = fragment.getActivity();
                        String warning = fragment.getString(R.string.text_recording_to_file_failed);
                        Toast.makeText(context, warning, Toast.LENGTH_SHORT).show();
                    }
                    // result.state is 0 for idle, 1 for buffer, 2 for file or 3 for paused, as
                    // getRecordingState maps it.
                    fragment.updateToggleState(result.state);
                    fragment.applyDurationMode(result.state);
                    fragment.updateMarkerState(result.state);
                    fragment.updateSaveState(result.state);
                }
            }
        }
    }
}

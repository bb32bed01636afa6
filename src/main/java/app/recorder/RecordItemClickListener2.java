/*
 * Opens the player for a record tapped in the fragment's list: position indexes
 * recordFragment.records, the list RecordsObserver2 keeps in step with the adapter.
 */
package app.recorder;

import android.view.View;
import android.widget.AdapterView;

import androidx.navigation.fragment.NavHostFragment;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.recorder.RecordFragment;
import com.evnovio.belraro.models.MicRecord;
import com.evnovio.belraro.ndk.MediaManager;

public final class RecordItemClickListener2 implements AdapterView.OnItemClickListener {
    public final RecordFragment recordFragment;

    public RecordItemClickListener2(RecordFragment recordFragment) {
        this.recordFragment = recordFragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        RecordFragment recordFragment = this.recordFragment;

        MicRecord record = recordFragment.records.get(position);

        // The effect profile is stopped and the record handed to the shared player before
        // navigating, so the player screen finds it already set.
        recordFragment.viewModel.belraroEffect.stopProfile();
        MediaManager.INSTANCE.getBelraroPlayer().setRecord(record);
        NavHostFragment.findNavController(recordFragment).navigate(R.id.action_recordFragment_to_playerFragment, null, null);

    }
}

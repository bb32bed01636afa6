/*
 * Copies each new record list from LiveData into the fragment's own records list and refreshes its
 * adapter.
 */
package app.recorder;

import com.evnovio.belraro.gui.activities.recorder.RecordFragment;
import com.evnovio.belraro.models.MicRecord;

import androidx.lifecycle.Observer;

import java.util.List;

public final class RecordsObserver2 implements Observer {
    public final RecordFragment recordFragment;

    public RecordsObserver2(RecordFragment recordFragment) {
        this.recordFragment = recordFragment;
    }

    @Override
    public final void onChanged(Object value) {
        RecordFragment recordFragment = this.recordFragment;

        List<MicRecord> recordsList = (List)value;

        // A null value leaves the old list shown, and an empty one clears it. The contents are
        // replaced in place so the adapter keeps reading the same list object.
        if (recordsList != null) {
            recordFragment.records.clear();
            recordFragment.records.addAll(recordsList);

            recordFragment.recordsAdapter.notifyDataSetChanged();
        }
    }
}

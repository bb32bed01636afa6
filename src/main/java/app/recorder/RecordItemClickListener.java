/*
 * List click handler that shows the tapped record's title, raises progress with code 1 and starts
 * that record in the player.
 */
package app.recorder;

import android.view.View;
import android.widget.AdapterView;

import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;
import com.evnovio.belraro.models.MicRecord;

public final class RecordItemClickListener
        implements AdapterView.OnItemClickListener {
    public final PlayerFragment playerFragment;

    public RecordItemClickListener(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int index, long id) {
        // The click index is used directly on fragment.records, so that list must be in the same
        // order as the rows shown.
        MicRecord record = playerFragment.records.get(index);
        playerFragment.titleView.setText(record.getTitle());
        RecordViewModel viewModel = playerFragment.viewModel;
        viewModel.commandEvents.setValue(1);
        viewModel.player.playRecord(record);

    }
}

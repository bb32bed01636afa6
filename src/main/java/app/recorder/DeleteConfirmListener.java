/*
 * Positive button of the delete dialog; it deletes the player's current record and reports each
 * step as a code on commandEvents.
 */
package app.recorder;

import android.content.DialogInterface;

import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;
import com.evnovio.belraro.models.MicRecord;

import app.recording.RecordsRepository;

/**
 * Removes the current record and updates UI state.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final PlayerFragment playerFragment;

    public DeleteConfirmListener(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        RecordViewModel viewModel = this.playerFragment.viewModel;
        MicRecord record = viewModel.player.getCurrentRecord();
        // In PlayerStateObserver's numbering, 1 shows progress before the delete, 4 goes back
        // after a success, 3 shows the canceled toast after a failure, and 2 then hides progress;
        // setValue delivers each code in this order.
        viewModel.commandEvents.setValue(1);
        boolean deleted = ((RecordsRepository) viewModel.recordsRepository).deleteRecord(record);
        viewModel.commandEvents.setValue(deleted ? 4 : 3);
        viewModel.commandEvents.setValue(2);
    }
}

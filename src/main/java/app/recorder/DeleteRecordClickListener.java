/*
 * Click handler for deleting the record shown in the player. While the player reports itself busy
 * it only shows a toast. Otherwise, if there is a current record, it opens a confirmation dialog
 * whose OK button runs DeleteConfirmListener and whose cancel button runs DeleteCancelListener.
 */
package app.recorder;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;
import com.evnovio.belraro.models.MicRecord;

public final class DeleteRecordClickListener implements View.OnClickListener {
    public final PlayerFragment playerFragment;

    public DeleteRecordClickListener(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onClick(View v) {
        PlayerFragment fragment = this.playerFragment;
        if (!fragment.viewModel.player.isBelraroBusy()) {
            MicRecord record = fragment.viewModel.getCurrentRecord();
            // With no current record the click does nothing at all.
            if (record != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                builder.setTitle(fragment.requireContext().getString(R.string.alert_record_deleting_title));
                // The record's title fills the format placeholder of the message string.
                builder.setMessage(String.format(
                        fragment.getString(R.string.alert_record_deleting_message_title),
                        record.getTitle()));
                builder.setPositiveButton(fragment.requireContext().getString(R.string.ad_button_ok), new DeleteConfirmListener(fragment));
                builder.setNegativeButton(fragment.requireContext().getString(R.string.ad_button_cancel), new DeleteCancelListener(fragment));
                builder.show();
                return;
            }
            return;
        }
        // Reached only when isBelraroBusy is true, so no dialog opens during that time.
        Toast.makeText(
                fragment.getContext(),
                fragment.getString(R.string.deleting_impossible),
                Toast.LENGTH_SHORT).show();
    }
}

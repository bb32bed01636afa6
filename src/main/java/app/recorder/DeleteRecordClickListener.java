package app.recorder;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;
import com.evnovio.belraro.models.MicRecord;

/**
 * Asks for confirmation before deleting the player's current record.
 */
public final class DeleteRecordClickListener implements View.OnClickListener {
    public final PlayerFragment playerFragment;

    public DeleteRecordClickListener(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onClick(View v) {
        PlayerFragment fragment = this.playerFragment;
        // While the player reports busy, no dialog opens. A short toast says deleting is
        // impossible.
        if (!fragment.viewModel.player.isBelraroBusy()) {
            MicRecord record = fragment.viewModel.getCurrentRecord();
            // With no current record, the click does nothing.
            if (record != null) {
                j.b.c.f.a builder = new j.b.c.f.a(fragment.D0());
                builder.a.e = fragment.D0().getString(R.string.alert_record_deleting_title);
                // The message resource is a format string, and the record title fills its
                // placeholder.
                builder.a.g = String.format(
                        fragment.I(R.string.alert_record_deleting_message_title),
                        new Object[]{record.getTitle()});
                AlertController.b params = builder.a;
                params.h = fragment.D0().getString(R.string.ad_button_ok);
                // OK and Cancel get separate listeners that both act on this fragment.
                params.i = new DeleteConfirmListener(fragment);
                params.j = fragment.D0().getString(R.string.ad_button_cancel);
                params.k = new DeleteCancelListener(fragment);
                builder.f();
                return;
            }
            return;
        }
        Toast.makeText(
                fragment.r(),
                fragment.I(R.string.deleting_impossible),
                Toast.LENGTH_SHORT).show();
    }
}

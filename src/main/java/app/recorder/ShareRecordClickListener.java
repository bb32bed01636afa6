/*
 * Click handler that offers the player's current record to other apps as a content URI from the
 * app's FileProvider; without a current record it does nothing.
 */
package app.recorder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;
import com.evnovio.belraro.models.MicRecord;

import java.io.File;

/**
 * Shares the selected recording via the system share sheet.
 */
public final class ShareRecordClickListener implements View.OnClickListener {
    public final PlayerFragment playerFragment;

    public ShareRecordClickListener(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onClick(View view) {
        PlayerFragment fragment = this.playerFragment;
        MicRecord record = this.playerFragment.viewModel.getCurrentRecord();
        if (record != null) {
            Context context = this.playerFragment.requireContext();
            // The authority must match the provider the app declares, or getUriForFile throws.
            String authority = "com.evnovio.belraro.provider";
            File file = new File(record.getPath());
            Uri uri = FileProvider.getUriForFile(context, authority, file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("message/rfc822");
            try {
                // When no app accepts the intent, startActivity throws, the exception is caught,
                // and the click ends with nothing shown.
                fragment.startActivity(intent);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }
}

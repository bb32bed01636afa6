/*
 * Dialog button handler that only sets code 3 on the player view model's commandEvents, the code
 * that PlayerStateObserver's switch answers with a deletion canceled toast.
 */
package app.recorder;

import android.content.DialogInterface;

import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;

/**
 * Posts the cancelled state when deletion is aborted.
 */
public final class DeleteCancelListener implements DialogInterface.OnClickListener {
    public final PlayerFragment playerFragment;

    public DeleteCancelListener(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        playerFragment.viewModel.commandEvents.setValue(3);
    }
}

/*
 * Observer that forwards each record list it receives, including a null one, straight to the
 * player fragment's setRecords, with no filtering or checks of its own.
 */
package app.recorder;

import androidx.lifecycle.Observer;

import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;
import com.evnovio.belraro.models.MicRecord;

import java.util.List;

/**
 * Receives the latest record list from the view model.
 */
public final class RecordsObserver implements Observer<List<MicRecord>> {
    public final PlayerFragment playerFragment;

    public RecordsObserver(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public final void onChanged(List<MicRecord> list) {
        PlayerFragment fragment = this.playerFragment;
        fragment.setRecords(list);
    }
}

/*
 * Backs the record list screen. On creation it stops the effect profile, takes the records
 * LiveData from the media manager's repository and registers a ListenerImpl on the shared player,
 * so player callbacks can reach this model. The current record is read from the player each time
 * rather than kept here.
 */
package app.recorder;

import androidx.lifecycle.LiveData;

import com.evnovio.belraro.models.MicRecord;
import com.evnovio.belraro.ndk.MediaManager;

import app.player.api.PlayerApi;
import app.recording.RecordsRepository;
import app.audio.callbacks.RecordsStore;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

public class RecordViewModel extends ViewModel {

    public RecordsStore recordsRepository;
    public LiveData<List<MicRecord>> records;
    public PlayerApi player;

    public boolean started = false;
    public MutableLiveData<Long> elapsedTime = new MutableLiveData<>();
    public int selectedPosition;

    public MutableLiveData<Integer> commandEvents = new MutableLiveData<>();

    // Set while the user drags to a new position; RecorderCallbacks then skips position updates.
    public boolean seeking;
    public int ignoredUpdates;

    public RecordViewModel() {
        MediaManager mediaManager = MediaManager.INSTANCE;
        mediaManager.getBelraroEffect().stopProfile();

        recordsRepository = mediaManager.getRecordsRepository();
        // The store is cast to RecordsRepository to reach liveRecords, so any other RecordsStore
        // implementation makes the constructor throw ClassCastException.
        records = ((RecordsRepository) recordsRepository).liveRecords;
        player = mediaManager.getBelraroPlayer();

        PlayerApi.PlayerListener playerListener = new ListenerImpl(this);
        player.setListener(playerListener);
    }

    public MicRecord getCurrentRecord() {
        MicRecord record = player.getRecord();
        return record;
    }

    /**
     * Lets RecorderCallbacks reach this model from the player's listener.
     */
    public static class ListenerImpl implements PlayerApi.PlayerListener {
        public final RecordViewModel viewModel;

        public ListenerImpl(RecordViewModel viewModel) {
            this.viewModel = viewModel;
        }
    }
}

package app.recorder;

import androidx.lifecycle.LiveData;

import com.evnovio.belraro.models.MicRecord;
import com.evnovio.belraro.ndk.MediaManager;

import app.player.api.PlayerApi;
import app.recording.RecordsRepository;
import app.audio.callbacks.PlaybackCallbacks;

import j.p.f0;

import java.util.List;

public class RecordViewModel extends f0 {

    public PlaybackCallbacks recordsRepository;
    public LiveData<List<MicRecord>> records;
    public PlayerApi player;

    public boolean started = false;
    public j.p.u<Long> elapsedTime = new j.p.u<>();
    public int selectedPosition;

    public j.p.u<Integer> commandEvents = new j.p.u<>();

    public RecordViewModel() {
        MediaManager mediaManager = MediaManager.INSTANCE;
        // Constructing this model stops any running profile before the player is wired up.
        mediaManager.getBelraroEffect().stopProfile();

        recordsRepository = mediaManager.getRecordsRepository();
        // The cast requires the repository to be a RecordsRepository; any other type throws
        // ClassCastException.
        records = ((RecordsRepository) recordsRepository).liveRecords;
        player = mediaManager.getBelraroPlayer();

        PlayerApi.PlayerListener playerListener = new PlayerApi.PlayerListener() {
        };
        // The listener given to the player overrides no methods.
        player.setListener(playerListener);
    }

    public MicRecord getCurrentRecord() {
        MicRecord record = player.getRecord();
        return record;
    }
}

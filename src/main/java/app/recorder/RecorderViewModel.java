/*
 * Drives the recorder through RecorderApi and turns its states and callbacks into values the
 * recorder screen can show. The constructor takes the effect, the records store and the recorder
 * from MediaManager and registers RecorderListener. That listener's callbacks reach commandEvents
 * directly and reach recordingSnapshot through handler. Both toggle methods change the recorder
 * state and return a ToggleResult that holds a result code and the state number from
 * getRecordingState.
 */
package app.recorder;

import android.os.Environment;
import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.MicRecord;
import com.evnovio.belraro.ndk.MediaManager;

import app.audio.callbacks.RecordsStore;
import app.player.api.ProfileController;
import app.player.api.RecorderApi;
import app.recording.RecordsRepository;

import androidx.lifecycle.ViewModel;

import java.io.File;
import java.util.List;

/**
 * View model of the recorder screen.
 *
 * <p>{@code useBufferMode} selects recording to the buffer instead of recording to a file.</p>
 */
public class RecorderViewModel extends ViewModel {
    public boolean useBufferMode;
    /**
     * new Handler() binds to the looper of the thread that creates the view model, so posted
     * progress ticks run on that thread.
     */
    public Handler handler;
    public LiveData<List<MicRecord>> records;
    public MutableLiveData<Integer> commandEvents;
    public MutableLiveData<RecordingSnapshot> recordingSnapshot;
    public ProfileController belraroEffect;
    public RecordsStore recordsRepository;
    public RecorderApi belraroRecorder;

    public RecorderViewModel() {
        useBufferMode = false;
        handler = new Handler();
        belraroEffect = MediaManager.INSTANCE.getBelraroEffect();
        recordsRepository = MediaManager.INSTANCE.getRecordsRepository();
        belraroRecorder = MediaManager.INSTANCE.getBelraroRecorder();
        // The cast needs recordsRepository to be a RecordsRepository at run time; otherwise the
        // constructor throws ClassCastException.
        records = ((RecordsRepository) recordsRepository).liveRecords;
        commandEvents = new MutableLiveData<>();
        recordingSnapshot = new MutableLiveData<>();
        belraroRecorder.setListener(new RecorderListener());
    }

    /**
     * Hands the recorder's callbacks on to the screen: the save and stop codes of CommandObserver
     * to commandEvents, each tick to recordingSnapshot on the main thread.
     */
    public class RecorderListener implements RecorderApi.RecorderListener {
        public final RecorderViewModel outer = RecorderViewModel.this;

        @Override
        public void startSavingRecord() {
            // postValue lets these callbacks come from any thread, and observers get the value
            // later on the main thread.
            outer.commandEvents.postValue(2);
        }

        @Override
        public void onSavedFailed() {
            outer.commandEvents.postValue(4);
        }

        @Override
        public void onSavedSuccess() {
            outer.commandEvents.postValue(5);
        }

        @Override
        public void stopProgress() {
            outer.commandEvents.postValue(6);
        }

        @Override
        public void onProgress(short level, long length) {
            outer.handler.post(new DelayedEventPoster(this, level, length));
        }
    }

    /**
     * One progress tick: the amplitude as a byte sample for the visualizer and the elapsed
     * recording time in milliseconds.
     */
    public class RecordingSnapshot {
        public byte amplitude;
        public long durationMillis;

        public RecordingSnapshot(byte amplitude, long durationMillis) {
            this.amplitude = amplitude;
            this.durationMillis = durationMillis;
        }
    }

    public ToggleResult toggleFileRecording() {
        RecorderApi.RecorderState recorderState = belraroRecorder.getState();

        // RECORDING_TO_FILE pauses and PAUSED resumes, and both return code 0. Every other state,
        // including RECORDING_TO_BUFFER, tries to start a new file recording.
        if (recorderState == RecorderApi.RecorderState.RECORDING_TO_FILE) {
            belraroRecorder.pauseRecorder();
        } else if( recorderState == RecorderApi.RecorderState.PAUSED) {
            belraroRecorder.resumeRecorder();
        } else {

            File parentDir = new File(ExtApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC), "/records");
            // The result of mkdir is ignored, so an existing folder is simply reused.
            parentDir.mkdir();
            // Requires more than 50 MB in 90% of the free space
            if (!(parentDir.getFreeSpace() * 0.9 > 52428800)) {
                // The limit works out to about 55.6 MiB free. 56 MiB (58,720,256 bytes) gives
                // 52,848,230 after the 0.9 factor and passes, while 55 MiB (57,671,680 bytes)
                // gives 51,904,512 and lands here.
                return new ToggleResult(-1, getRecordingState());
            } else {
                // A false return means the recorder did not route to a file, which gives code -2.
                if (belraroRecorder.routeRecordToFile()) {
                    return new ToggleResult(0, getRecordingState());
                } else
                    return new ToggleResult(-2, getRecordingState());
            }
        }
        return new ToggleResult(0, getRecordingState());

    }
    public int getRecordingState(){
        // Each check reads getState again; IDLE and any state not listed give 0.
        if(belraroRecorder.getState() == RecorderApi.RecorderState.RECORDING_TO_BUFFER) return 1;
        if(belraroRecorder.getState() == RecorderApi.RecorderState.RECORDING_TO_FILE) return 2;
        if(belraroRecorder.getState() == RecorderApi.RecorderState.PAUSED) return 3;
        return 0;
    }

    public ToggleResult toggleBufferRecording() {
        RecorderApi.RecorderState recorderState = this.belraroRecorder.getState();
        ToggleResult result = new ToggleResult();
        result.result = 0;


        // RECORDING_TO_BUFFER stops recording and IDLE starts buffer recording, with -1 when the
        // start fails. During file recording or a pause nothing changes and the code stays 0.
        if (recorderState == RecorderApi.RecorderState.RECORDING_TO_BUFFER) {
            this.belraroRecorder.stopRecorder();
        }
        if (recorderState == RecorderApi.RecorderState.IDLE) {
            if (!this.belraroRecorder.startRecordToBuffer()) {
                result.result = -1;
            }
        }
        // The state is read after the call, so it reflects the recorder's new state.
        result.state = getRecordingState();
        return result;
    }

    public class ToggleResult {
        public int result;
        public int state;

        public ToggleResult(int result, int state) {
            this.result = result;
            this.state = state;
        }

        public ToggleResult() {
        }
    }
}

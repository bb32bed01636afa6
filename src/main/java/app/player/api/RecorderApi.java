/*
 * Declares a recorder that moves through the four RecorderState values and reports saving,
 * progress and failures to one RecorderListener. It also exposes markers, recent amplitudes,
 * progress, and a switch from recording to a buffer to recording to a file.
 */
package app.player.api;

public interface RecorderApi {

    public enum RecorderState {
        IDLE,
        RECORDING_TO_BUFFER,
        RECORDING_TO_FILE,
        PAUSED
    }

    public interface RecorderListener {

        /**
         * Every listener method has an empty default, so an implementer overrides only the events
         * it cares about.
         */
        default void startSavingRecord() {}

        default void onSavedSuccess() {}

        default void onSavedFailed() {}

        default void stopProgress() {}

        /**
         * @param level scaled amplitude, -1 for a marker
         * @param length recorded length in ms
         */
        default void onProgress(short level, long length) {}
    }

    public boolean startRecordToBuffer();

    public boolean pauseRecorder();

    public boolean resumeRecorder();

    public boolean stopRecorder();

    public void saveRecord(String recordPath);

    public RecorderState getState();

    public void setListener(RecorderListener listener);

    public long addMarker();

    public byte[] getRecentAmplitudes();

    public long getProgress();

    public boolean routeRecordToFile();
}

package app.recording;

import android.content.DialogInterface;

import app.recorder.RecordNameDialogCallback;
import app.recorder.RecorderViewModel;

public final class StopRecordClickListener implements DialogInterface.OnClickListener {
    public final RecordNameProvider.RecordingScreen screen;
    public StopRecordClickListener(RecordNameProvider.RecordingScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reset all resources, bring UI to initial state
        RecordNameDialogCallback callback = (RecordNameDialogCallback) screen;
        RecorderViewModel viewModel = callback.recordFragment.viewModel;
        // The recorder is stopped before the state is read and before the UI is refreshed from
        // that state.
        viewModel.belraroRecorder.stopRecorder();
        int state = viewModel.getRecordingState();
        callback.recordFragment.applyDurationMode(state);
        callback.recordFragment.updateToggleState(state);
        callback.recordFragment.updateMarkerState(state);
        callback.recordFragment.updateSaveState(state);
        callback.recordFragment.resetVisualizer();
        // The dialog is cancelled last, after the recorder UI has been reset.
        dialog.cancel();
    }
}

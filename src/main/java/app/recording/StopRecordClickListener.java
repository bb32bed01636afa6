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
        // The recorder is stopped before the count is read and before the UI is refreshed from
        // that count.
        viewModel.belraroRecorder.stopRecorder();
        int recordCount = viewModel.getRecordCount();
        callback.recordFragment.showRecordsCount(recordCount);
        // When there are no records the records button is disabled.
        callback.recordFragment.recordsButton.setEnabled(recordCount != 0);
        callback.recordFragment.updateRecordsList(recordCount);
        callback.recordFragment.updatePlayControls(recordCount);
        callback.recordFragment.resetRecorderUi();
        // The dialog is cancelled last, after the recorder UI has been reset.
        dialog.cancel();
    }
}

/*
 * Hands the RecordFragment to the record name dialog's buttons, which take it as their
 * RecordingScreen.
 */
package app.recorder;

import com.evnovio.belraro.gui.activities.recorder.RecordFragment;

import app.recording.RecordNameProvider;

public class RecordNameDialogCallback
        implements RecordNameProvider.RecordingScreen {
    public final RecordFragment recordFragment;

    public RecordNameDialogCallback(RecordFragment recordFragment) {
        this.recordFragment = recordFragment;
    }
}

/*
 * Handles the confirm button of the record name dialog by passing the typed name to the recorder's
 * saveRecord through the screen, which must be a RecordNameDialogCallback or the cast throws.
 */
package app.recording;

import android.content.DialogInterface;
import android.widget.EditText;

import app.recorder.RecordNameDialogCallback;

public final class RecordSaveClickListener implements DialogInterface.OnClickListener {
    public final EditText nameInput;
    public final RecordNameProvider.RecordingScreen screen;
    public final RecordNameProvider provider;
    public RecordSaveClickListener(RecordNameProvider provider, EditText input,
                                          RecordNameProvider.RecordingScreen screen) {
        this.provider = provider;
        this.nameInput = input;
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a zero-length entry falls back; a name made of spaces is passed on as typed.
        String text = nameInput.getText().toString();
        // Empty input falls back to the default name
        String name = text.length() == 0 ? provider.defaultName : text;
        ((RecordNameDialogCallback) screen).recordFragment.viewModel.belraroRecorder.saveRecord(name);
    }
}

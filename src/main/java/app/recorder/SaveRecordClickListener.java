/*
 * Click handler of the save button; it logs a save event to two analytics services, then builds
 * and shows a dialog that asks for the recording's name. RecordNameProvider supplies the default
 * name and the dialog's activity. RecordSaveClickListener handles OK with the name field, and
 * StopRecordClickListener handles the negative button; both reach the fragment through
 * RecordNameDialogCallback.
 */
package app.recorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.recorder.RecordFragment;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.yandex.metrica.YandexMetrica;

import app.recording.RecordNameProvider;
import app.recording.RecordSaveClickListener;
import app.recording.StopRecordClickListener;

/**
 * Reports the save event and shows the dialog in which the user names the active recording.
 */
public final class SaveRecordClickListener implements View.OnClickListener {
    public final RecordFragment recordFragment;

    public SaveRecordClickListener(RecordFragment recordFragment) {
        this.recordFragment = recordFragment;
    }

    @Override
    public final void onClick(View v) {
        RecordFragment fragment = this.recordFragment;

        // The same event name goes to both services, so each counts one event per click.
        YandexMetrica.reportEvent("VOICE_RECORDER_SAVE");
        FirebaseAnalytics.getInstance(ExtApplication.getAppContext()).logEvent("VOICE_RECORDER_SAVE", null);

        Activity activity = fragment.getActivity();
        // True only while the recorder records to the buffer, since getRecordingState returns 1
        // just for that state.
        boolean isRecording = fragment.viewModel.getRecordingState() == 1;
        RecordNameProvider provider = new RecordNameProvider(activity, isRecording);
        RecordNameDialogCallback callback = new RecordNameDialogCallback(fragment);
        // With a null parent the layout's root layout parameters are not applied.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.alert_dialog_record_name, null);
        EditText nameInput = (EditText) dialogView.findViewById(R.id.edit_text);
        // The default name is only a hint, so the field itself starts empty.
        nameInput.setHint(provider.defaultName);
        AlertDialog.Builder dialog = new AlertDialog.Builder(provider.activity);
        String dialogTitle = provider.activity.getString(R.string.alert_record_title);
        dialog.setTitle(dialogTitle);
        dialog.setView(dialogView);
        dialog.setIcon(R.drawable.svg_common_ok);
        String positiveLabel = provider.activity.getString(R.string.ad_button_ok);
        DialogInterface.OnClickListener positiveListener = new RecordSaveClickListener(provider, nameInput, callback);
        dialog.setPositiveButton(positiveLabel, positiveListener);
        boolean isNew = provider.isNew;
        // The negative button reads Cancel for a new record and Delete otherwise, but runs
        // StopRecordClickListener in both cases.
        String negativeLabel = provider.activity.getString(isNew ? R.string.ad_button_cancel : R.string.ad_button_delete);
        DialogInterface.OnClickListener negativeListener = new StopRecordClickListener(callback);
        dialog.setNegativeButton(negativeLabel, negativeListener);
        dialog.show();
    }
}

/*
 * Calls onProfileSaved on the fragment's callbacks and then cancels the dialog; the save-failed
 * warning's OK button uses it.
 */
package app.hearing;

import android.content.DialogInterface;

public class SaveAndDismissListener implements DialogInterface.OnClickListener {

    public final SaveProfileFragment fragment;

    public SaveAndDismissListener(SaveProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        fragment.callbacks.onProfileSaved();
        dialog.cancel();
    }
}

/*
 * Dialog button handler that cancels the dialog and then leaves the editor through
 * ProfileEditFragment.closeEditor; it is used after a profile fails to save.
 */
package app.profiles.ui;

import android.content.DialogInterface;

public class ExitEditorListener implements DialogInterface.OnClickListener {
    public final ProfileEditFragment fragment;

    public ExitEditorListener(ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // closeEditor triggers a back press, so the dialog is cancelled before it rather than left
        // over the previous screen.
        fragment.closeEditor();
    }
}

/*
 * Cancels the dialog on a button press; the abort-saving confirmation uses it as Cancel, so the
 * user stays on the save screen.
 */
package app.hearing;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(SaveProfileFragment fragment) {
        // not needed
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}

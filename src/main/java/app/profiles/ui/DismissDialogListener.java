/*
 * Shared, stateless dialog button handler that cancels the dialog it is attached to, whichever
 * button was pressed.
 */
package app.profiles.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener instance = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Unlike dismiss, cancel also runs the dialog's cancel listener if one is set.
        dialog.cancel();
    }
}

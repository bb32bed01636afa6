/*
 * Cancels the dialog on a button press; SaveProfileFragment uses it as OK on the duplicate-name
 * warning.
 */
package app.hearing;

import android.content.DialogInterface;

public class OkDismissListener implements DialogInterface.OnClickListener {

    public OkDismissListener(SaveProfileFragment fragment) {
        // no need
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}

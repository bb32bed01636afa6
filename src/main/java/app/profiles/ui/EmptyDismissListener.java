/*
 * Dialog button handler that only cancels the dialog, leaving ProfileEditFragment open so the user
 * can change a duplicate name.
 */
package app.profiles.ui;

import android.content.DialogInterface;

public class EmptyDismissListener implements DialogInterface.OnClickListener {
    public EmptyDismissListener(ProfileEditFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

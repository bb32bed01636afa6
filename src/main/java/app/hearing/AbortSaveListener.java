/*
 * Handles a dialog button press by reporting an aborted save through the given
 * SaveProfileFragment's callbacks, which onAttach must already have set.
 */
package app.hearing;

import android.content.DialogInterface;

public class AbortSaveListener implements DialogInterface.OnClickListener {

    public final SaveProfileFragment fragment;

    public AbortSaveListener(SaveProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        fragment.callbacks.onAbortSave();
    }
}

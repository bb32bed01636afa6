/*
 * Finishes the activity hosting the given SubscriptionNewFragment on any dialog button click;
 * requireActivity throws if the fragment is detached.
 */
package app.subscription;

import android.content.DialogInterface;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final SubscriptionNewFragment fragment;

    public ExitDialogListener(SubscriptionNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        fragment.requireActivity().finish();
    }
}

/*
 * Dialog click handler that, whichever button was pressed, finishes the activity of the held
 * SubscriptionNewFragment, which must still be attached, since requireActivity throws otherwise.
 */
package app.subscription;

import android.content.DialogInterface;

public final class ExitDialogListenerAlt implements DialogInterface.OnClickListener {

    public final SubscriptionNewFragment fragment;

    public ExitDialogListenerAlt(SubscriptionNewFragment subscriptionNewFragment) {
        this.fragment = subscriptionNewFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.requireActivity().finish();
    }
}

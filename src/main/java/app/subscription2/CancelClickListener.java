package app.subscription2;

import android.content.DialogInterface;

// Button listener that does nothing; the dialog closes on its own.
public final class CancelClickListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}

/*
 * Adapts a Kotlin function of the dialog to DialogInterface.OnClickListener for a positive button.
 */
package app.dialog2;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PositiveClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored and the returned Unit is discarded.
        this.onClicked.invoke(dialog);
    }

    public final Function1<? super DialogInterface, Unit> onClicked;

    public PositiveClickListener(Function1<? super DialogInterface, Unit> onClicked) {
        this.onClicked = onClicked;
    }
}

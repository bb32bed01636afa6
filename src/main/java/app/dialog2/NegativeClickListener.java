/*
 * Adapts a Kotlin function of the dialog to DialogInterface.OnClickListener for a negative button.
 */
package app.dialog2;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NegativeClickListener implements DialogInterface.OnClickListener {
    public final Function1<? super DialogInterface, Unit> onClicked;


    public NegativeClickListener(Function1<? super DialogInterface, Unit> onClicked) {

        this.onClicked = onClicked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored and the returned Unit is discarded.
        this.onClicked.invoke(dialog);
    }
}

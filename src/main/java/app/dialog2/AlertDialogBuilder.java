/*
 * Implements DialogBuilderApi over one platform AlertDialog.Builder made in the constructor,
 * forwarding each setter to it. Button functions are wrapped in click listeners that pass on only
 * the dialog. Nothing here creates or shows the dialog, so callers use the public builder for
 * that.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AlertDialogBuilder implements DialogBuilderApi<AlertDialog> {

    @Override
    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    @Override
    public void setPositiveButton(int textResId, Function1<? super DialogInterface, Unit> onClicked) {
        // The button index given to the listener is dropped, so the function sees only the dialog.
        builder.setPositiveButton(textResId, new PositiveClickListener(onClicked));
    }

    @Override
    public void setTitleResource(int titleResId) {
        // This and setTitle(CharSequence) set the same title, so whichever is called last wins.
        this.builder.setTitle(titleResId);
    }

    @Override
    public void setNegativeButton(int textResId, Function1<? super DialogInterface, Unit> onClicked) {
        builder.setNegativeButton(textResId, new NegativeClickListener(onClicked));
    }

    @Override
    public void setMessage(int textResId) {
        builder.setMessage(textResId);
    }

    @Override
    public void setTitle(CharSequence title) {
        builder.setTitle(title);
    }

    public final AlertDialog.Builder builder;
    public final Context context;

    public AlertDialogBuilder(Context ctx) {
        this.context = ctx;
        // The builder is bound to the same context that is kept in the context field.
        this.builder = new AlertDialog.Builder(ctx);
    }
}

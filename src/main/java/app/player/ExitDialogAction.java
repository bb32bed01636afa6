/*
 * A Kotlin one-argument function object meant as a dialog callback. When invoked, it tears down
 * the player controller and then closes the owning activity, ignoring the dialog argument.
 */
package app.player;

import android.app.Activity;
import android.content.DialogInterface;

import shared.ActivityController;

public final class ExitDialogAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<DialogInterface, kotlin.Unit> {

    public final Activity owner;
    public final ActivityController controller;

    public ExitDialogAction(Activity owner, ActivityController controller) {
        // Passing 1 declares the lambda's arity, which matches invoke's single DialogInterface
        // parameter.
        super(1);
        this.owner = owner;
        this.controller = controller;
    }

    /**
     * Releases the controller before finishing the owner. Always returns Unit.
     */
    @Override public kotlin.Unit invoke(DialogInterface dialog) {
        controller.release();
        owner.finish();
        return kotlin.Unit.INSTANCE;
    }
}

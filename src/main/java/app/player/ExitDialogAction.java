package app.player;

import android.content.DialogInterface;

import shared.ActivityController;

public final class ExitDialogAction extends l.q.b.h_2 implements l.q.a.l_2<DialogInterface, l.l_2> {

    public final _d$a owner;

    public ExitDialogAction(_d$a owner) {
        super(1);
        this.owner = owner;
    }

    /**
     * Releases the controller before finishing this$0. Always returns l.l_2.a.
     */
    @Override public Object invoke(Object obj) {
        ActivityController controller = owner.this$1.this$0.controller;
        controller.release();
        owner.this$1.this$0.finish();
        return l.l_2.a;
    }
}

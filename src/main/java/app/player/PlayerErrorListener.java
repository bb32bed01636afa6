package app.player;

import c.e.a.c.h0;
import c.e.a.c.q0.f0;
import c.e.a.c.w;
import c.e.a.c.y;
import c.e.a.c.z;

/**
 * Its only effect is setting errorFlag. Every other callback forwards to y unchanged.
 */
public final class PlayerErrorListener implements z.a {

    public final PlayerViewModel viewModel;

    public PlayerErrorListener(PlayerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override public void C(boolean ld) { y.g(this, ld); }

    @Override public void E(c.e.a.c.w w) { y.b(this, w); }

    @Override public void c() { y.f(this); }

    @Override public void e(boolean br, int ps) { y.d(this, br, ps); }

    @Override public void f(boolean ps) { y.a(this, ps); }

    @Override public void m(h0 tl, Object mf, int ps) { y.h(this, tl, mf, ps); }

    @Override public void n(int rm) { y.e(this, rm); }

    @Override public void o(c.e.a.c.i_2 ps) { y.c(this, ps); }

    @Override public void z(f0 tg, c.e.a.c.s0.g ts) { y.i(this, tg, ts); }

    /**
     * Sets errorFlag on every call, whatever state value arrives.
     */
    @Override public void g(int exoPlaybackState) {
        viewModel.errorFlag.l(true);
    }
}

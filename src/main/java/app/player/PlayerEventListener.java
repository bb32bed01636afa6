package app.player;

import app.lesson.LessonDay;
import app.lesson.LessonDao;
import app.lesson.LessonDayDaoImpl;

import c.e.a.c.h0;
import c.e.a.c.q0.f0;
import c.e.a.c.w;
import c.e.a.c.y;
import c.e.a.c.z;

import com.evnovio.belraro.dataBase.DataBaseApp;

import java.util.concurrent.Executors;

/**
 * Mirrors the player's index into playbackState, flags the end of a lesson, and stores the highest
 * index reached. Every callback except g forwards to y unchanged.
 */
public final class PlayerEventListener implements z.a {

    public final PlayerViewModel viewModel;
    public final LessonDay watchStats;

     public PlayerEventListener(PlayerViewModel viewModel, LessonDay watchStats) {
        this.viewModel = viewModel;
        this.watchStats = watchStats;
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
     * Does nothing until watchRecord and a playbackState value both exist.
     */
    @Override public void g(int ps) {
        if (viewModel.watchRecord != null && viewModel.playbackState.d() != null) {
            int i = viewModel.player.A();
            Integer current = viewModel.playbackState.d();
            // A repeated report of the same index is dropped before anything is written.
            if (current != null && i == current) {
                return;
            }
            // Reaching 0 straight from the last step title counts as finishing. For example, with
            // 5 titles, going from 4 to 0 sets finished.
            if (i == 0) {
                Integer previous = viewModel.playbackState.d();
                if (previous != null && previous == watchStats.stepTitles.length - 1) {
                    viewModel.finished.l(true);
                }
            }
            viewModel.playbackState.l(i);

            // Progress only grows: it is saved only when i exceeds the stored value, so going back
            // to earlier steps is never written.
            if (i>viewModel.watchRecord.progress) {
                viewModel.watchRecord.progress = i;
                // The write runs off the calling thread, on a new single-thread executor created
                // for each write.
                Executors.newSingleThreadScheduledExecutor()
                        .execute(new Runnable() {
                            @Override
                            public final void run() {
                                LessonDao dao = DataBaseApp
                                        .Companion
                                        .getInstance()
                                        .lessonDao();
                                LessonDay prog_record = viewModel.watchRecord;
                                LessonDayDaoImpl daoImpl = (LessonDayDaoImpl) dao;
                                // update the record inside a database transaction
                                daoImpl.db.b();
                                daoImpl.db.c();
                                try {
                                    j.w.b adapter = daoImpl.updateAdapter;
                                    j.y.a.f.f statement = adapter.a();
                                    try {
                                        adapter.e(statement, prog_record);
                                        statement.a();
                                    } catch (Throwable e) {
                                        // The statement goes to d before the error is rethrown.
                                        adapter.d(statement);
                                        throw e;
                                    }
                                    // a is reset only when the statement is the adapter's shared
                                    // instance c.
                                    if (statement == adapter.c) {
                                        adapter.a.set(false);
                                    }
                                    // j is reached only after the update succeeded. f in the
                                    // finally block runs on both paths.
                                    daoImpl.db.j();
                                } finally {
                                    daoImpl.db.f();
                                }
                            }
                        });
            }
        }
    }
}

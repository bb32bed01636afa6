package app.player;

import app.lesson.LessonDay;
import app.lesson.LessonDao;
import app.lesson.LessonDayDaoImpl;

import androidx.room.EntityDeletionOrUpdateAdapter;

import com.google.android.exoplayer2.Player;

import com.evnovio.belraro.dataBase.DataBaseApp;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Mirrors the player's index into currentStep, flags the end of a lesson, and stores the highest
 * index reached. Every other callback keeps Player.Listener's default.
 */
public final class PlayerEventListener implements Player.Listener {

    public final PlayerViewModel viewModel;
    public final LessonDay lesson;

     public PlayerEventListener(PlayerViewModel viewModel, LessonDay lesson) {
        this.viewModel = viewModel;
        this.lesson = lesson;
    }

    /**
     * Does nothing until watchRecord and a currentStep value both exist.
     */
    @Override public void onPositionDiscontinuity(int reason) {
        if (viewModel.watchRecord != null && viewModel.currentStep.getValue() != null) {
            int index = viewModel.player.getCurrentMediaItemIndex();
            Integer current = viewModel.currentStep.getValue();
            // A repeated report of the same index is dropped before anything is written.
            if (current != null && index == current) {
                return;
            }
            // Reaching 0 straight from the last step title counts as finishing. For example, with
            // 5 titles, going from 4 to 0 sets finished.
            if (index == 0) {
                Integer previous = viewModel.currentStep.getValue();
                if (previous != null && previous == lesson.stepTitles.length - 1) {
                    viewModel.finished.setValue(true);
                }
            }
            viewModel.currentStep.setValue(index);

            // Progress only grows: it is saved only when index exceeds the stored value, so going back
            // to earlier steps is never written.
            if (index>viewModel.watchRecord.progress) {
                viewModel.watchRecord.progress = index;
                // The write runs off the calling thread, on a new single-thread executor created
                // for each write and shut down after it, so its thread ends with the write.
                ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                executor.execute(new Runnable() {
                            @Override
                            public final void run() {
                                LessonDao dao = DataBaseApp
                                        .Companion
                                        .getInstance()
                                        .lessonDao();
                                LessonDay record = viewModel.watchRecord;
                                LessonDayDaoImpl daoImpl = (LessonDayDaoImpl) dao;
                                // update the record inside a database transaction
                                daoImpl.database.assertNotSuspendingTransaction();
                                daoImpl.database.beginTransaction();
                                try {
                                    EntityDeletionOrUpdateAdapter<LessonDay> adapter = daoImpl.updateAdapter;
                                    adapter.handle(record);
                                    // reached only after the update succeeded; the finally block
                                    // runs on both paths.
                                    daoImpl.database.setTransactionSuccessful();
                                } finally {
                                    daoImpl.database.endTransaction();
                                }
                            }
                        });
                executor.shutdown();
            }
        }
    }
}

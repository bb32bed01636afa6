package app.player;

import androidx.lifecycle.LiveData;

import app.profile.ProfileStore;
import app.audio.route.AudioRouter;
import app.lesson.LessonDay;
import app.lesson.LessonDayDaoImpl;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import com.evnovio.belraro.dataBase.DataBaseApp;
import com.evnovio.belraro.models.profile.Profile;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

/**
 * Holds player, profile list and lesson history for the player screen. The constructor subscribes
 * modeObserver to the device manager.
 */
public final class PlayerViewModel extends ViewModel {

     public final AudioRouter audioRouter = AudioRouter.instance;
     public final LiveData<List<LessonDay>> history = ((LessonDayDaoImpl) DataBaseApp.Companion.getInstance().lessonDao()).getAllLessonDays();
     public final MutableLiveData<List<Profile>> profiles = new MutableLiveData<>();

     public int profileIndex = -1;

     public final MutableLiveData<Integer> currentStep = new MutableLiveData<>();
     public final MutableLiveData<Boolean> finished = new MutableLiveData<>();
     public final MutableLiveData<Boolean> noContent = new MutableLiveData<>();

     public int dayIndex = -1;

     public final MutableLiveData<Boolean> errorFlag = new MutableLiveData<>();
     public boolean seeking;
     public final int step = 1; // position increment per tick
     public final long delay = 50;
     /**
      * ProgressTicker adds step while position is at or below this value, so position can end at
      * limit + step.
      */
     public int limit;
     public final MutableLiveData<Integer> position = new MutableLiveData<>();
     public RepeatingTask repeatTask;

     public ExoPlayer player;

     public LessonDay watchRecord;

     /**
      * Maps a device mode to a profile group: 4 or 8 use group 1, 1 or 2 use group 2, and 0 uses
      * group 0. A null mode is ignored.
      */
     public final Observer<Integer> modeObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer mode) {
            if (mode == null) {
                return;
            }
            // pick the profile group that belongs to the current device mode
            List<Profile> profList = null;
            if (mode == 4 || mode == 8) {
                profList = ProfileStore.instance.getProfilesForDevice(1);
            } else if (mode==1 || mode==2) {
                profList = ProfileStore.instance.getProfilesForDevice(2);
            } else if (mode==0) {
                profList = ProfileStore.instance.getProfilesForDevice(0);
            }
            // Mode 0 always reports no content, even when its group has profiles.
            noContent.setValue(mode==0 || profList.isEmpty());
            profiles.setValue(profList);
        }
    };

    public PlayerViewModel() {
        audioRouter.observe(null, modeObserver);
    }

    @Override
    protected void onCleared() {
        audioRouter.routeLive.removeObserver(modeObserver);
    }

    /**
     * Needs a non-null player. Afterwards player is null, any repeat task is stopped and dropped,
     * and currentStep is 0.
     */
    public void release() {
        player.stop();
        player.release();

        player = null;

        if (repeatTask != null) {
            repeatTask.stop();
        }
        repeatTask = null;
        currentStep.setValue(0);
    }

     /**
      * Returns 0 with no player. The multiply comes before the divide, e.g. a position of 30000 and
      * a duration of 120000 give 100*30000/120000 = 25.
      */
     public int getProgressPercent() {
        return player == null ? 0 : (int) (100 * player.getCurrentPosition() / player.getDuration());
    }

     public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

     /**
      * Flips play and pause only when the player is STATE_READY, and returns the resulting getPlayWhenReady(). In
      * any other state it returns !manual without touching the player. Needs a non-null player.
      */
     public boolean togglePlayback(boolean manual) {
        if (player.getPlaybackState() == Player.STATE_READY) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            return player.getPlayWhenReady();
        }
        else return !manual;
    }
}

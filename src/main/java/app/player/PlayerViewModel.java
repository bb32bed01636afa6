package app.player;

import android.util.Log;
import android.view.Surface;

import androidx.lifecycle.LiveData;

import app.profile.ProfileStore;
import app.audio.route.AudioRouter;
import app.lesson.LessonDay;
import app.lesson.LessonDayDaoImpl;

import c.e.a.c.g0;
import c.e.a.c.q0.w;
import c.e.a.c.v0.a0;

import com.evnovio.belraro.dataBase.DataBaseApp;
import com.evnovio.belraro.models.profile.Profile;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * Holds player, profile list and lesson history for the player screen. The constructor subscribes
 * modeObserver to the device manager.
 */
public final class PlayerViewModel extends ViewModel {

     public final AudioRouter deviceManager = AudioRouter.instance;
     public final LiveData<List<LessonDay>> history = ((LessonDayDaoImpl) DataBaseApp.Companion.getInstance().lessonDao()).getAllLessonDays();
     public final MutableLiveData<List<Profile>> profiles = new MutableLiveData<>();

     public int currentMode = -1;

     public final MutableLiveData<Integer> playbackState = new MutableLiveData<>();
     public final MutableLiveData<Boolean> finished = new MutableLiveData<>();
     public final MutableLiveData<Boolean> noContent = new MutableLiveData<>();

     public int lastMode = -1;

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

     public g0 player;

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
            noContent.l(mode==0 || profList.isEmpty());
            profiles.l(profList);
        }
    };

    public PlayerViewModel() {
        deviceManager.observe(null, modeObserver);
    }

    @Override
    public void a() {
        deviceManager.routeLive.removeObserver(modeObserver);
    }

    /**
     * Needs a non-null player. Afterwards player is null, any repeat task is stopped and dropped,
     * and playbackState is 0.
     */
    public void release() {
        player.J(false);
        g0 exoPlayer = player;
        c.e.a.c.j0.j_2 audioFocusManager = exoPlayer.n;
        if (audioFocusManager.a_4 != null) {
            audioFocusManager.a(true);
        }
        c.e.a.c.l_2 playerImpl = exoPlayer.c_4;
        Objects.requireNonNull(playerImpl);

        StringBuilder sb = new StringBuilder();
        sb.append("Release ");
        sb.append(Integer.toHexString(System.identityHashCode(playerImpl)));
        sb.append(" [");
        sb.append("ExoPlayerLib/2.9.1");
        sb.append("] [");
        sb.append(a0.e_3);
        sb.append("] [");
        HashSet<String> hashSet = c.e.a.c.n_2.a;
        String modules;
        synchronized (c.e.a.c.n_2.class) {
            modules = c.e.a.c.n_2.b;
        }
        sb.append(modules);
        sb.append("]");
        Log.i("ExoPlayerImpl", sb.toString());
        c.e.a.c.m_2 internalPlayer = playerImpl.f;
        synchronized (internalPlayer) {
            if (!internalPlayer.C) {
                internalPlayer.g.c(7);
                // An interrupt does not end the wait. It is only remembered, and the flag is
                // restored after C is seen, so the caller still observes it.
                boolean z = false;
                while (!internalPlayer.C) {
                    try {
                        internalPlayer.wait();
                    } catch (InterruptedException unused) {
                        z = true;
                    }
                }
                if (z) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        playerImpl.e_3.removeCallbacksAndMessages(null);

        exoPlayer.d();
        Surface surface = exoPlayer.o;
        if (surface != null) {
            // The surface is released only when p is true. The reference is cleared either way.
            if (exoPlayer.p) {
                surface.release();
            }
            exoPlayer.o = null;
        }
        if (exoPlayer.w != null) {
            w mediaSource = exoPlayer.w;
            mediaSource.t(exoPlayer.m);
            exoPlayer.w = null;
        }
        exoPlayer.l.b(exoPlayer.m);
        exoPlayer.x = Collections.emptyList();

        player = null;

        if (repeatTask != null) {
            repeatTask.stop();
        }
        repeatTask = null;
        playbackState.l(0);
    }

     /**
      * Returns 0 with no player. The multiply comes before the divide, e.g. D()=30000 and
      * u()=120000 give 100*30000/120000 = 25.
      */
     public int getProgressPercent() {
        return player == null ? 0 : (int) (100 * player.D() / player.u());
    }

     public boolean isPlaying() {
        return player != null && player.m();
    }

     /**
      * Flips play and pause only when getPlaybackState() is 3, and returns the resulting m(). In
      * any other state it returns !manual without touching the player. Needs a non-null player.
      */
     public boolean togglePlayback(boolean manual) {
        if (player.getPlaybackState() == 3) {
            player.f(!player.m());
            return player.m();
        }
        else return !manual;
    }
}

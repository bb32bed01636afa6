package com.evnovio.belraro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evnovio.belraro.gui.activities.banner.main.BannerActivity;
import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity;
import com.evnovio.belraro.gui.activities.videoGuideLocal.VideoGuideLocalActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.Consumer;

/**
 * Starts the app as the system does: the manifest's MAIN/LAUNCHER activity with the real
 * application, then each activity it starts in turn, until one starts nothing more.
 */
public final class Launcher {

    private Launcher() {
    }

    /**
     * Runs the main looper. Once the choreographer is paused (see start), the clock first moves on
     * by a frame, so that views are laid out and animations step.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.isPaused() ? ShadowChoreographer.getFrameDelay() : Duration.ZERO);
    }

    /** Runs the main looper until an activity is started, or gives up after timeoutMs. */
    public static Intent awaitStartedActivity(long timeoutMs) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /** Starts the app as a user who closes the first run's subscription offer and the banner. */
    public static Activity startToMain() throws Exception {
        return start(activity -> {
            if (activity instanceof SubscriptionsActivity) {
                activity.findViewById(R.id.btn_close_buy).performClick();
            }
            closeBanner(activity);
        });
    }

    /** Closes the banner that a start without a subscription shows, as a user who doesn't buy. */
    public static void closeBanner(Activity activity) {
        if (activity instanceof BannerActivity) {
            activity.findViewById(R.id.iv_banner_close).performClick();
        }
    }

    /** Starts the launcher activity and follows the activities it opens; returns the last one. */
    public static Activity start(Consumer<Activity> onScreen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the host decodes no media: every source plays as a one-second clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity last = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // the banner's buy button pulses for ever: from then on frames come only as a test moves the clock
            ShadowChoreographer.setPaused(ShadowChoreographer.isPaused() || type == BannerActivity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            idle();
            onScreen.accept(screen.get());
            // the first run's guide lies over the offer: the user skips it, and it closes
            if (screen.get() instanceof VideoGuideLocalActivity) {
                screen.get().findViewById(R.id.tv_skip).performClick();
                screen.pause().stop().destroy();
            } else {
                last = screen.get();
            }
            intent = awaitStartedActivity(5000);
        }
        return last;
    }
}

package com.evnovio.belraro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/**
 * Starts the app as the system does: the manifest's MAIN/LAUNCHER activity with the real
 * application, then each activity it starts in turn, until one starts nothing more.
 */
public final class Launcher {

    private Launcher() {
    }

    /** Runs the main looper until an activity is started, or gives up after timeoutMs. */
    public static Intent awaitStartedActivity(long timeoutMs) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /** Starts the app as a user who closes the subscription offer of the first run. */
    public static Activity startToMain() throws Exception {
        return start(activity -> {
            if (activity instanceof SubscriptionsActivity) {
                activity.findViewById(R.id.btn_close_buy).performClick();
            }
        });
    }

    /** Starts the launcher activity and follows the activities it opens; returns the last one. */
    public static Activity start(Consumer<Activity> onScreen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity last = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            last = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            onScreen.accept(last);
            intent = awaitStartedActivity(5000);
        }
        return last;
    }
}

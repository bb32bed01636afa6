package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.ProfileStore;
import app.ui.profilelist.ProfileAdapter;

import com.evnovio.belraro.gui.activities.banner.main.BannerActivity;
import com.evnovio.belraro.gui.activities.main.MainActivity;
import com.evnovio.belraro.gui.activities.splash.SplashActivity;
import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity;
import com.evnovio.belraro.gui.activities.videoGuideLocal.VideoGuideLocalActivity;
import com.evnovio.belraro.models.profile.Profile;
import com.evnovio.belraro.service.AlarmBroadcastReceiver;
import com.evnovio.belraro.service.AlarmBroadcastReceiverAlways;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherGoesThroughSplashToHearingAidTabWithProfiles() throws Exception {
        // The profile is saved before the launch so that the hearing-aid tab's list already holds
        // it as its first entry.
        Profile mine = Profile.getDefaultProfile55();
        mine.setName("Mine");
        ProfileStore.instance.saveProfile(mine);

        List<String> copyright = new ArrayList<>();
        List<Class<?>> screens = new ArrayList<>();
        // The callback runs once for each activity as it comes up, so both lists fill in screen
        // order; the returned activity is the one the run ends on.
        Activity last = Launcher.start(activity -> {
            screens.add(activity.getClass());
            if (activity instanceof SplashActivity) {
                copyright.add(((TextView) activity.findViewById(R.id.tv_copyright)).getText().toString());
            }
            // the first run shows the subscription offer; the user closes it
            if (activity instanceof SubscriptionsActivity) {
                activity.findViewById(R.id.btn_close_buy).performClick();
            }
        });

        // The year comes from the JVM's clock, so the splash text must hold the current year, such
        // as the one Calendar gives today.
        assertTrue(copyright.get(0).contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        // The list is compared exactly, so a screen that is missing, extra or out of order fails
        // the test.
        assertEquals(Arrays.asList(SplashActivity.class, VideoGuideLocalActivity.class, SubscriptionsActivity.class, MainActivity.class), screens);

        assertTrue(last instanceof MainActivity);
        // The navigation host is looked up in the main activity's fragment manager by its
        // container id.
        NavHostFragment host = (NavHostFragment) ((MainActivity) last).getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        assertEquals(R.id.hearingAidFragment, host.getNavController().getCurrentDestination().getId());
        RecyclerView list = last.findViewById(R.id.rv_profiles);
        ProfileAdapter adapter = (ProfileAdapter) list.getAdapter();
        // the stored profile, then the default one for the age group (none chosen: 35-)
        assertEquals(2, adapter.getItemCount());
        assertEquals("Mine", adapter.profiles.get(0).getName());
        assertEquals("35-", adapter.profiles.get(1).getName());
    }

    @Test
    public void splashResetsRegistrationCounterAndSetsReminderAndOneWeeklyAlarm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A non-zero count of 4 is stored so that the reset to 0 can be seen.
        prefs.edit().putInt("Shared Preference Number Registration", 4).apply();

        // The first run is marked as done, which puts the splash on the after-first-run path that
        // the banner assertion expects.
        prefs.edit().putBoolean("Shared Preference First Run App", false).apply();

        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is set up twice; exactly one weekly alarm afterwards shows that a second
        // start adds no duplicate.
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(0, prefs.getInt("Shared Preference Number Registration", -1));
        // after the first run the splash opens the banner to a user without a subscription
        assertEquals(BannerActivity.class.getName(), Launcher.awaitStartedActivity(5000).getComponent().getClassName());
        // The shadow alarm manager keeps every alarm the app scheduled, together with its
        // PendingIntent.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> weekly = alarmsTo(alarms, AlarmBroadcastReceiverAlways.class);
        assertEquals(1, weekly.size());
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week; the L suffix makes the expected
        // value a long, like getIntervalMs.
        assertEquals(7L * 24 * 60 * 60 * 1000, weekly.get(0).getIntervalMs());
        // lessons not seen yet: the reminder comes every 12 hours
        List<ShadowAlarmManager.ScheduledAlarm> reminder = alarmsTo(alarms, AlarmBroadcastReceiver.class);
        assertEquals(1, reminder.size());
        // The default of -1 means a missing "state" extra fails the check instead of passing as 0.
        assertEquals(0, shadowOf(reminder.get(0).operation).getSavedIntent().getIntExtra("state", -1));
        assertEquals(AlarmManager.INTERVAL_HOUR * 12, reminder.get(0).getIntervalMs());
    }

    /**
     * Each alarm's PendingIntent is unwrapped to its saved intent, and the alarm is kept when that
     * intent's component class name equals the receiver's name.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarmsTo(ShadowAlarmManager alarms, Class<?> receiver) {
        return alarms.getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                        .equals(receiver.getName()))
                .collect(Collectors.toList());
    }
}

/*
 * Follows the reminder alarm that is scheduled when the app starts to the main screen. Firing its
 * pending intent posts notification 150, which opens the splash screen, and raises the stored
 * count for the lessons-not-seen state. After the third firing no reminder alarm is left.
 * `reminders()` is also used by `ReminderRulesTest`.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.evnovio.belraro.gui.activities.splash.SplashActivity;
import com.evnovio.belraro.service.AlarmBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.stream.Collectors;

/** The reminder set at the start fires: a notification that opens the start, counted, cancelled after the third. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    static List<ShadowAlarmManager.ScheduledAlarm> reminders() {
        Context app = RuntimeEnvironment.getApplication();
        // The app may schedule other alarms, so only those whose saved intent targets
        // `AlarmBroadcastReceiver` are kept. The order is the alarm manager's, and callers take
        // the first one.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                        .equals(AlarmBroadcastReceiver.class.getName()))
                .collect(Collectors.toList());
    }

    @Test
    public void theReminderPostsANotificationToTheStartCountsItAndStopsAfterTheThird() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Launcher.startToMain();
        ShadowAlarmManager.ScheduledAlarm reminder = reminders().get(0);

        // `send` delivers the broadcast; idling the looper lets the receiver post the notification
        // and update the count.
        reminder.operation.send();
        Launcher.idle();

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(150);
        // lessons not seen yet: the second title
        assertEquals(app.getString(R.string.push_title_02), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Each firing adds one: the count is 2 after the first firing and 4 after the third, so it
        // stood at 1 before the first.
        assertEquals(2, prefs.getInt("Shared Preference Push Amount Not Saw", -1));

        reminder.operation.send();
        Launcher.idle();
        // After the second firing the alarm is still scheduled.
        assertEquals(1, reminders().size());
        reminder.operation.send();
        Launcher.idle();
        assertEquals(4, prefs.getInt("Shared Preference Push Amount Not Saw", -1));
        // The third firing leaves no reminder alarm, although the reference held in `reminder`
        // still exists.
        assertTrue(reminders().isEmpty());
    }
}

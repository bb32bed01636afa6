package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.ProfileStore;
import app.ui.profilelist.ProfileAdapter;

import com.evnovio.belraro.gui.activities.main.MainActivity;
import com.evnovio.belraro.gui.activities.splash.SplashActivity;
import com.evnovio.belraro.models.profile.Profile;
import com.evnovio.belraro.service.AlarmBroadcastReceiverAlways;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherGoesThroughSplashToHearingAidTabWithProfiles() throws Exception {
        Profile mine = Profile.getDefaultProfile55();
        mine.setName("Mine");
        ProfileStore.instance.saveProfile(mine);

        Activity last = Launcher.start(activity -> { });

        assertTrue(last instanceof MainActivity);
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
    public void splashResetsRegistrationCounterAndKeepsOneWeeklyAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt("Shared Preference Number Registration", 4).apply();

        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(0, prefs.getInt("Shared Preference Number Registration", -1));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> weekly = alarms.getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                        .equals(AlarmBroadcastReceiverAlways.class.getName()))
                .collect(java.util.stream.Collectors.toList());
        assertEquals(1, weekly.size());
        assertEquals(7L * 24 * 60 * 60 * 1000, weekly.get(0).getIntervalMs());
    }
}

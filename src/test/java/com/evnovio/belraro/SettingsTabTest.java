/*
 * Drives the settings tab of the main screen. Each control should write to three places: the
 * `Settings` singleton, the default shared preferences and the engine options held by
 * `BelraroNdk`. Without a subscription, premium controls stay off and open a banner or the offer;
 * with one, they reach the engine. The static helpers `idle`, `openSettingsTab`, `started` and
 * `subscribe` are shared with the other tests in the package. Before each test, `Settings` is
 * pointed at this test's preferences and an empty subscription is stored, so every test starts
 * unsubscribed.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import app.billing.SubscriptionState;
import app.profile.ProfileStore;
import app.profile.Settings;

import com.evnovio.belraro.gui.activities.banner.option.BannerOptionActivity;
import com.evnovio.belraro.gui.activities.main.MainActivity;
import com.evnovio.belraro.models.billing.Subscription;
import com.evnovio.belraro.models.profile.Profile;
import com.evnovio.belraro.ndk.BelraroNdk;
import com.evnovio.petralex.PetralexOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * The preferences the tests read back, taken from the current test's application.
     */
    private SharedPreferences prefs;

    @Before
    public void freshProcess() {
        // The app's singletons outlive a test's application: point Settings at this one's prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Settings.instance.prefs = prefs;
        // An empty subscription replaces any subscription left by an earlier test. Idling delivers
        // the change to its observers before the screen opens.
        SubscriptionState.INSTANCE.saveSubscription(new Subscription());
        idle();
    }

    static MainActivity openSettingsTab() throws Exception {
        // Clicking the settings item and idling attaches the tab, so its views can be found
        // through the activity.
        MainActivity main = (MainActivity) Launcher.startToMain();
        main.findViewById(R.id.settingsFragment).performClick();
        idle();
        return main;
    }

    static void idle() {
        // Runs the tasks that are due on the main looper, which is where clicks post starts and
        // live data posts updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started() {
        // Returns the next recorded activity start and removes it from the record, or null when
        // none is left. Calls therefore have to follow the order in which screens were started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void subscribe() {
        Subscription subscription = new Subscription();
        subscription.setState(Subscription.OK);
        // Expires 86,400,000 ms (one day) from now, so the subscription stays active for the whole
        // test.
        subscription.setExpireTime(System.currentTimeMillis() + 86_400_000L);
        SubscriptionState.INSTANCE.saveSubscription(subscription);
        idle();
    }

    @Test
    public void switchesSlidersAndTabsWriteSettingsPrefsAndEngine() throws Exception {
        MainActivity main = openSettingsTab();
        PetralexOptions engine = BelraroNdk.getInstance().getPetralexOpts();

        SwitchCompat rs = main.findViewById(R.id.switch_rs);
        // The switch's starting state is not fixed, so the expected value is its opposite. The
        // preference default is the opposite again, so a missing key fails the check.
        boolean on = !rs.isChecked();
        rs.performClick();
        assertEquals(on, prefs.getBoolean("Shared Preference RS", !on));
        assertEquals(on, Settings.instance.rsEnabled.getValue());
        assertEquals(on, engine.rs);

        ((SeekBar) main.findViewById(R.id.lsb_bass)).setProgress(75);
        assertEquals(0.5, Settings.instance.getBass(), 1e-9);
        assertEquals(0.5f, prefs.getFloat("Shared Preference Bass", 0f), 1e-6);
        assertEquals(0.5, engine.bass, 1e-9);

        // The POGO tab stores formula type 3 in both the preferences and the engine.
        main.findViewById(R.id.tv_pogo).performClick();
        assertEquals(3, prefs.getInt("Shared Preference Formula Type", 0));
        assertEquals(3, engine.formula);
    }

    @Test
    public void premiumSwitchesWithoutSubscriptionOpenTheirBannerOrTheOffer() throws Exception {
        MainActivity main = openSettingsTab();
        SwitchCompat adaptation = main.findViewById(R.id.switch_settings_adaptation);
        adaptation.performClick();
        // Without a subscription the switch springs back off, and the banner option number (3
        // here) is stored before the banner screen opens.
        assertFalse(adaptation.isChecked());
        assertFalse(Settings.instance.dynamicThresholds.getValue());
        assertEquals(3, prefs.getInt("Shared Banner Options", 0));
        Intent banner = started();
        assertEquals(BannerOptionActivity.class.getName(), banner.getComponent().getClassName());
        assertTrue(banner.getBooleanExtra("banner", false));
        // The banner screen is built from the recorded intent to check that it shows option 3's
        // name.
        Activity shown = Robolectric.buildActivity(BannerOptionActivity.class, banner).setup().get();
        assertEquals(shown.getString(R.string.banner_option_3_name),
                ((TextView) shown.findViewById(R.id.tv_name)).getText().toString());

        SwitchCompat noise = main.findViewById(R.id.switch_noise_reduction);
        noise.performClick();
        // The noise-reduction switch opens the offer instead of a banner, and that start is
        // posted, so the looper is idled before reading it.
        idle();
        assertFalse(noise.isChecked());
        assertEquals("com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity",
                started().getComponent().getClassName());
    }

    @Test
    public void premiumSwitchWithSubscriptionReachesTheEngine() throws Exception {
        subscribe();
        MainActivity main = openSettingsTab();
        SwitchCompat freqComp = main.findViewById(R.id.switch_settings_freq_comp);
        // Forcing the switch off first makes the click turn it on, whatever state it started in.
        freqComp.setChecked(false);
        freqComp.performClick();
        assertTrue(Settings.instance.frequencyCompression.getValue());
        assertTrue(prefs.getBoolean("Shared Preference Frequency Compression", false));
        assertTrue(BelraroNdk.getInstance().getPetralexOpts().compressionFreq);
        // No screen is started once subscribed, so nothing is recorded.
        assertEquals(null, started());
    }

    @Test
    public void rowsOpenHearingTestMyProfilesAndLorranorOrTheirOffers() throws Exception {
        ProfileStore.instance.saveProfile(Profile.getDefaultProfile55());
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.layout_new_profile).performClick();
        idle();
        assertEquals("com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity",
                started().getComponent().getClassName());
        main.findViewById(R.id.cl_lorranor_mask).performClick();
        assertEquals(BannerOptionActivity.class.getName(), started().getComponent().getClassName());
        // The Lorranor row shows banner option 2 when unsubscribed.
        assertEquals(2, prefs.getInt("Shared Banner Options", 0));
        main.findViewById(R.id.layout_my_profiles).performClick();
        idle();
        assertEquals("com.evnovio.belraro.gui.activities.settings.my_profiles.MyProfilesActivity",
                started().getComponent().getClassName());

        // The same activity is used after subscribing, so the rows check the subscription when
        // they are clicked, not when the tab opens.
        subscribe();
        main.findViewById(R.id.layout_new_profile).performClick();
        idle();
        assertEquals("app.hearing.HearingTestActivity", started().getComponent().getClassName());
        main.findViewById(R.id.cl_lorranor_mask).performClick();
        assertEquals("com.evnovio.belraro.gui.activities.lorranor.LorranorActivity",
                started().getComponent().getClassName());
    }

    @Test
    public void formulaTabsSetTheirTypeAndOnlyTheChosenOneIsActive() throws Exception {
        MainActivity main = openSettingsTab();
        int[] tabs = {R.id.tv_berger, R.id.tv_pogo, R.id.tv_nal};
        // Each type is paired by position with a tab: berger 2, pogo 3, nal 1.
        int[] types = {2, 3, 1};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(types[i], Settings.instance.getFormulaType());
            for (int tab : tabs) {
                // Only the chosen tab has a background drawable; the others have none.
                assertEquals(tab == tabs[i], main.findViewById(tab).getBackground() != null);
            }
        }
    }

    @Test
    public void slidersMapOntoTheSettingsScales() throws Exception {
        MainActivity main = openSettingsTab();
        ((SeekBar) main.findViewById(R.id.lsb_treb)).setProgress(0);
        assertEquals(-1.0, Settings.instance.getTreble(), 1e-9);
        ((SeekBar) main.findViewById(R.id.lsb_balance)).setProgress(100);
        assertEquals(1.0, Settings.instance.getBalance(), 1e-9);
        ((SeekBar) main.findViewById(R.id.lsb_noise_reduction)).setProgress(0);
        // Denoiser progress 0 is stored as 1, and the later test stores 3 as 4, so the stored
        // value is progress + 1.
        assertEquals(1, prefs.getInt("Shared Preference Denoiser Value", 0));

        SwitchCompat auto = main.findViewById(R.id.switch_auto);
        // With auto off, the manual compression 1 is taken. Turning auto on disables the bar and
        // sends 4 to the engine; turning auto off again restores the manual value 1.
        auto.setChecked(false);
        ((SeekBar) main.findViewById(R.id.lsb_compression)).setProgress(1);
        auto.setChecked(true);
        assertFalse(main.findViewById(R.id.lsb_compression).isEnabled());
        assertEquals(4, BelraroNdk.getInstance().getPetralexOpts().compression);
        auto.setChecked(false);
        assertEquals(1, Settings.instance.getCompressionType());
    }

    @Test
    public void withoutSubscriptionPremiumOptionsAreSwitchedOffWhenTheTabOpens() throws Exception {
        // Both premium options are set on before the tab opens, so opening it without a
        // subscription must switch them off in the views and in the engine.
        Settings.instance.frequencyCompression.setValue(true);
        Settings.instance.dynamicThresholds.setValue(true);
        MainActivity main = openSettingsTab();
        assertFalse(((SwitchCompat) main.findViewById(R.id.switch_settings_freq_comp)).isChecked());
        assertFalse(((SwitchCompat) main.findViewById(R.id.switch_settings_adaptation)).isChecked());
        assertFalse(BelraroNdk.getInstance().getPetralexOpts().dynamicThreshold);
    }

    @Test
    public void aDenoiserStrengthChosenWhileTheDenoiserIsOffLeavesItOff() throws Exception {
        Settings.instance.setDenoiserFlag(false);
        MainActivity main = openSettingsTab();
        SeekBar strength = main.findViewById(R.id.lsb_noise_reduction);
        // Moving to 0 first makes setting 3 a real change, so the listener runs. The value is
        // stored, but the level stays 0 while the denoiser is off.
        strength.setProgress(0);
        strength.setProgress(3);
        assertEquals(4, prefs.getInt("Shared Preference Denoiser Value", 0));
        assertEquals(0, Settings.instance.getDenoiserLevel());
        assertEquals(0, BelraroNdk.getInstance().getPetralexOpts().noiseReduction, 0);
    }

    @Test
    public void aManualCompressionChosenWhileAutoIsOnKeepsAutoUntilAutoIsOff() throws Exception {
        MainActivity main = openSettingsTab();
        SwitchCompat auto = main.findViewById(R.id.switch_auto);
        SeekBar compression = main.findViewById(R.id.lsb_compression);
        auto.setChecked(false);
        // A manual value chosen while auto is on is kept aside: auto's 4 stays in effect until
        // auto is turned off, and then 3 applies.
        compression.setProgress(0);
        auto.setChecked(true);
        compression.setProgress(3);
        assertEquals(4, Settings.instance.getCompressionType());
        assertEquals(4, BelraroNdk.getInstance().getPetralexOpts().compression);
        auto.setChecked(false);
        assertEquals(3, Settings.instance.getCompressionType());
    }
}

/*
 * Robolectric tests of the hearing-aid tab: they launch the main screen, report audio output
 * devices to AudioRouter through its shadowed audio manager, tap profiles and quick controls, and
 * then check the native engine (BelraroNdk), the started BelraroService, the saved settings and
 * the visible layouts. The static helpers are shared by the tests, and each helper that acts on
 * the UI or the router ends with idle() so that work posted to the paused main looper runs before
 * anything is asserted. AudioRouter.instance, Settings.instance, SubscriptionState.INSTANCE and
 * the stored profiles keep their state from one test to the next. For that reason tearDown unplugs
 * every device in plugged and restores the subscription and settings, and tapProfile works with
 * whichever profile comes first.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPort;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.audio.route.AudioRouter;
import app.billing.SubscriptionState;
import app.hearingaid.HearingAidViewModel;
import app.profile.ProfileStore;
import app.profile.Settings;
import app.ui.profilelist.ProfileAdapter;

import com.evnovio.belraro.gui.activities.common.headsetMissing.HeadsetMissingActivity;
import com.evnovio.belraro.gui.activities.promo.PromoPostActivity;
import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity;
import com.evnovio.belraro.gui.customView.CircularSeekBar;
import com.evnovio.belraro.models.billing.Subscription;
import com.evnovio.belraro.models.profile.Profile;
import com.evnovio.belraro.ndk.BelraroNdk;
import com.evnovio.belraro.service.BelraroService;
import com.evnovio.petralex.PetralexOptions;

import promo.PromoFacebookFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import validationserver.ValidationServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class HearingAidTest {

    /**
     * Devices reported through plug, in the order they were plugged; unplug(index) uses the same
     * order, so routeFollowsTheHighestRankedOutputDevice can name devices by their plug step, and
     * tearDown empties the list.
     */
    private final List<AudioDeviceInfo> plugged = new ArrayList<>();

    /** AudioDeviceInfoBuilder gives no port role (sink or source) and an output type to inputs: set both. */
    static AudioDeviceInfo device(int type, int role) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        // The role is written into the device's hidden port object, because the builder leaves it
        // unset.
        Object port = ReflectionHelpers.getField(device, "mPort");
        ReflectionHelpers.setField(port, "mRole", role);
        if (role == AudioPort.ROLE_SOURCE) {
            // Inputs get the platform's hidden conversion of the public type to its internal input
            // type; outputs keep the type the builder set.
            ReflectionHelpers.setField(port, "mType", ReflectionHelpers.callStaticMethod(AudioDeviceInfo.class,
                    "convertDeviceTypeToInternalInputDevice", ReflectionHelpers.ClassParameter.from(int.class, type)));
        }
        return device;
    }

    /** Reports an output device to the app's router as the platform does when it is plugged in. */
    void plug(int type) {
        plugged.add(device(type, AudioPort.ROLE_SINK));
        // The true flag makes the shadow notify the registered device callbacks, so the router
        // handles the change; get(size - 1) is the device added just before.
        router().addOutputDevice(plugged.get(plugged.size() - 1), true);
        idle();
    }

    void unplug(int index) {
        // remove(index) both drops the device from the list and hands it to the shadow; later
        // entries shift down by one.
        router().removeOutputDevice(plugged.remove(index), true);
        idle();
    }

    /**
     * The audio manager the router registered its device callback with when the app first started,
     * holding the phone's own speaker and microphone as the platform always does.
     */
    static ShadowAudioManager router() {
        ShadowAudioManager audio = shadowOf(AudioRouter.instance.audioManager);
        // The built-in speaker and microphone are added only while the router lists no input
        // devices, so later calls return the same manager without adding them again.
        if (AudioRouter.instance.inputDevices.isEmpty()) {
            audio.addOutputDevice(device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioPort.ROLE_SINK), true);
            audio.addInputDevice(device(AudioDeviceInfo.TYPE_BUILTIN_MIC, AudioPort.ROLE_SOURCE), true);
        }
        return audio;
    }

    static void idle() {
        // Advances the paused main looper's clock by one second, running everything posted or
        // delayed up to then; work delayed by more than a second stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Activity startTab() throws Exception {
        // The microphone permission is granted before launch, so a profile tap goes straight to
        // starting the effect; profileTapAsksForMicrophone... launches without it to see the
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return Launcher.startToMain();
    }

    static void tap(Activity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Taps the first profile of the list (stored profiles of earlier tests stay in the store) and returns it. */
    static Profile tapProfile(Activity main) {
        RecyclerView list = main.findViewById(R.id.rv_profiles);
        // Assumes the first child row shows profiles.get(0) of the adapter, which is what gets
        // returned.
        list.getChildAt(0).performClick();
        idle();
        return ((ProfileAdapter) list.getAdapter()).profiles.get(0);
    }

    static void touch(View view, int action, float x, float y) {
        // Down time 0, event time now, no meta state; x and y are relative to the view because the
        // event goes straight to it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        idle();
    }

    static boolean on() {
        return BelraroNdk.getInstance().isEffectApplied();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        ValidationServerStandIn.start();
    }

    @After
    public void tearDown() {
        while (!plugged.isEmpty()) unplug(0);
        // An empty Subscription replaces the paid one saved by the quick-controls test.
        SubscriptionState.INSTANCE.saveSubscription(new Subscription());
        Settings.instance.loaded = false;
        // Restores the gain that the quick-controls test drags to 0.75.
        Settings.instance.setOutputGain(0.5);
        idle();
    }

    @Test
    public void profileTapWithHeadsetRunsHearingAidInForegroundUntilTappedAgain() throws Exception {
        Activity main = startTab();
        plug(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        Profile tapped = tapProfile(main);

        assertTrue(on());
        // A tolerance of 0 requires the engine's left-ear values to equal the tapped profile's
        // exactly.
        assertArrayEquals(tapped.getLeft(), BelraroNdk.getInstance().getPetralexOpts().left, 0);
        // Robolectric only records the start request, so the service is built from that same
        // intent and its onStartCommand is run by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        BelraroService service = Robolectric.buildService(BelraroService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(tapped.getName(), service.profile.getName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_profile_activated).getVisibility());
        assertEquals(main.getString(R.string.tv_activated_profile_name, tapped.getName()),
                ((TextView) main.findViewById(R.id.tv_profile_name_top)).getText().toString());

        // Tapping the activated profile's icon again turns the effect off, and the service stops
        // itself.
        tap(main, R.id.iv_profile);
        assertFalse(on());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_profile_exist).getVisibility());
    }

    @Test
    public void profileTapAsksForMicrophoneThenWithoutHeadsetOpensHeadsetMissingScreen() throws Exception {
        Activity main = Launcher.startToMain();
        tapProfile(main);
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, ask.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Delivers the system's grant reply for the exact request the activity made.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();

        assertFalse(on());
        // With no headset plugged, no service is started and the headset-missing screen opens
        // instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HeadsetMissingActivity.class.getName(), next.getComponent().getClassName());
        Activity missing = Robolectric.buildActivity(HeadsetMissingActivity.class, next).setup().get();
        missing.findViewById(R.id.btn_close).performClick();
        assertTrue(missing.isFinishing());
    }

    @Test
    public void quickControlsWriteSettingsAndReachEngineAndPremiumOnesNeedSubscription() throws Exception {
        Activity main = startTab();
        plug(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        tapProfile(main);
        Settings settings = Settings.instance;
        boolean denoiser = settings.denoiserFlag;
        int formula = settings.getFormulaType() == 6 ? 1 : 6;

        tap(main, R.id.iv_super_boost);
        // Without a subscription, the premium toggle opens the subscriptions screen instead of
        // changing the formula.
        assertEquals(SubscriptionsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(formula == 6 ? 1 : 6, settings.getFormulaType());

        Subscription paid = new Subscription();
        paid.setState(Subscription.OK);
        // Expires one day (86,400,000 ms) from now, so the subscription counts as paid during the
        // test.
        paid.setExpireTime(System.currentTimeMillis() + 86_400_000L);
        SubscriptionState.INSTANCE.saveSubscription(paid);
        idle();
        tap(main, R.id.iv_denoiser);
        tap(main, R.id.iv_super_boost);
        View mic = main.findViewById(R.id.mic_switcher);
        // Pressing at the switcher's bottom edge and releasing at its top swipes upward; micType
        // is then expected to be false.
        touch(mic, MotionEvent.ACTION_DOWN, 0, mic.getHeight());
        touch(mic, MotionEvent.ACTION_UP, 0, 0);
        View gain = main.findViewById(R.id.csb_mic_gain);
        // Dragging to (width, height − width/2) on the gain dial is expected to set the output
        // gain to 0.75 in both the preferences and the engine.
        touch(gain, MotionEvent.ACTION_MOVE, gain.getWidth(), gain.getHeight() - gain.getWidth() / 2f);

        SharedPreferences prefs = settings.prefs;
        PetralexOptions engine = BelraroNdk.getInstance().getPetralexOpts();
        assertEquals(!denoiser, prefs.getBoolean("Shared Preference Denoiser Flag", denoiser));
        // The denoiser toggle inverts the flag: if it was on, the engine's noise reduction becomes
        // 0, otherwise denoiserValue × 0.25.
        assertEquals(denoiser ? 0 : settings.denoiserValue * 0.25, engine.noiseReduction, 1e-9);
        assertEquals(formula, prefs.getInt("Shared Preference Formula Type", 0));
        assertEquals(formula, engine.formula);
        assertTrue(settings.loaded);
        assertFalse(engine.micType);
        assertEquals(0.75, prefs.getFloat("Shared Preference Output Gain", 0), 1e-6);
        assertEquals(0.75, engine.outputGain, 1e-6);

        // Toggling both controls again restores the original denoiser flag and formula.
        tap(main, R.id.iv_denoiser);
        tap(main, R.id.iv_super_boost);
        assertEquals(denoiser, settings.denoiserFlag);
        assertEquals(formula == 6 ? 1 : 6, engine.formula);
    }

    @Test
    public void routeFollowsTheHighestRankedOutputDevice() {
        // Each pair is a device type to plug and the route expected afterwards: 1, still 1, 2, 8,
        // and then 2 once the USB device joins the Bluetooth one.
        int[][] plugThenRoute = {
                {AudioDeviceInfo.TYPE_WIRED_HEADPHONES, 1}, {AudioDeviceInfo.TYPE_USB_HEADSET, 1},
                {AudioDeviceInfo.TYPE_WIRED_HEADSET, 2}, {AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, 8},
                {AudioDeviceInfo.TYPE_USB_DEVICE, 2}};
        // With only the built-in speaker present, the route is 0.
        assertEquals(0, AudioRouter.instance.getRoute());
        for (int[] step : plugThenRoute) {
            plug(step[0]);
            assertEquals(step[1], AudioRouter.instance.getRoute());
        }
        // Removing the USB device (index 4) returns the route to 8; removing Bluetooth and the
        // wired headset leaves headphones and the USB headset, at route 1.
        unplug(4);
        assertEquals(8, AudioRouter.instance.getRoute());
        unplug(3);
        unplug(2);
        assertEquals(1, AudioRouter.instance.getRoute());
    }

    @Test
    public void profileStopsOnFocusLossOrRouteChangeAndNeedsFocusToStart() throws Exception {
        Activity main = startTab();
        plug(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
        tapProfile(main);
        assertTrue(on());
        // Calls the focus listener of the app's last request, as the system does on a permanent
        // loss of focus.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertFalse(on());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_profile_exist).getVisibility());

        // A refused focus request keeps a profile tap from starting the effect.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        tapProfile(main);
        assertFalse(on());

        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        tapProfile(main);
        assertTrue(on());
        // A Bluetooth output changes the route while the effect runs, and that stops it.
        plug(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);
        assertFalse(on());
    }

    @Test
    public void tabAddsTheDefaultProfileOfTheChosenAge() throws Exception {
        Activity main = startTab();
        HearingAidViewModel model = new ViewModelProvider((ViewModelStoreOwner) main).get(HearingAidViewModel.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Index is the saved "SP Chosen Age"; ages 2 and 3 both expect "55+".
        String[] names = {"35-", "35-55", "55+", "55+"};
        for (int age = 0; age < names.length; age++) {
            prefs.edit().putInt("SP Chosen Age", age).commit();
            model.loadProfiles();
            idle();
            ProfileAdapter shown = (ProfileAdapter) ((RecyclerView) main.findViewById(R.id.rv_profiles)).getAdapter();
            // The age's default profile is expected as the adapter's last item.
            assertEquals(names[age], shown.profiles.get(shown.getItemCount() - 1).getName());
        }
    }

    @Test
    public void profilesAreSavedToFilesAndLoadedBackPerDevice() throws Exception {
        Profile.ProfileData test = new Profile.ProfileData();
        test.testedEars = Profile.TestedEars.ONLY_LEFT;
        test.left = Profile.getDefaultProfile55().getLeft();
        test.name = "Left ear";
        // The Bluetooth output is plugged before the profile is created; this profile is later
        // read back from device list 1.
        plug(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);
        Profile bluetooth = Profile.createNewProfile(test);
        Profile wired = Profile.getDefaultProfile35();
        wired.setName("Wired");
        ProfileStore store = new ProfileStore();
        store.saveProfile(bluetooth);
        store.saveProfile(wired);
        Profile sameName = Profile.getDefaultProfile55();
        sameName.setName("Wired");
        // A second profile with an existing name is refused.
        assertThrows(IllegalArgumentException.class, () -> store.saveProfile(sameName));

        // A fresh store reads the profiles back from the saved files.
        ProfileStore loaded = new ProfileStore();
        assertEquals(2, loaded.getProfilesForDevice(0).size());
        Profile left = loaded.getProfilesForDevice(1).get(0);
        assertEquals("Left ear", left.getName());
        assertEquals(Profile.TestedEars.ONLY_LEFT, left.getTestEar());
        assertArrayEquals(test.left, left.getLeft(), 1e-6);
        // A left-ear-only profile comes back with no right-ear values.
        assertNull(left.getRight());
        assertEquals("Wired", loaded.getProfilesForDevice(2).get(0).getName());
        assertArrayEquals(wired.getRight(), loaded.getProfile(wired.getUuid()).getRight(), 1e-6);
    }

    @Test
    public void promoButtonShowsWhenTheServerRecordSaysSoAndOpensPagerWithRatePageThenFollowPage() throws Exception {
        // the server holds no record of this version: no promo
        Activity main = startTab();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_promo).getVisibility());

        // Once this version is registered with the server, a fresh start reads the record and
        // shows the promo button.
        ValidationServerStandIn.addAppVersion(main.getString(R.string.check_app_name_belraro), "3.9.8", 1);
        main = startTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_promo).getVisibility());
        tap(main, R.id.btn_promo);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppCompatActivity promo = (AppCompatActivity) Robolectric.buildActivity(PromoPostActivity.class, next).setup().get();
        idle();
        // ViewPager2's FragmentStateAdapter tags its page fragments "f" plus the item id, so "f0"
        // is the first page.
        FragmentManager pages = promo.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        Fragment rate = pages.findFragmentByTag("f0");
        rate.requireView().findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=com.evnovio.belraro",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // on a device with no store app, only a browser, the rate icon opens the listing's web page
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evnovio.belraro"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "com.example.browser";
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checks on, starting an activity that nothing resolves throws; only the browser is
        // registered for the web intent, so the icon ends up opening the web listing. Checks are
        // turned off again right after.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate.requireView().findViewById(R.id.iv_rate).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(web.getDataString(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        ((ViewPager2) promo.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        idle();
        assertTrue(pages.findFragmentByTag("f1") instanceof PromoFacebookFragment);
    }

    @Test
    public void theProfileHandedToTheServiceKeepsItsTestedEars() throws Exception {
        Activity main = startTab();
        plug(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        Profile tapped = tapProfile(main);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // the system hands the service a copy of the intent, read back from a parcel
        Parcel parcel = Parcel.obtain();
        start.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Lets the delivered intent's extras rebuild the parcelled Profile.
        delivered.setExtrasClassLoader(Profile.class.getClassLoader());
        BelraroService service = Robolectric.buildService(BelraroService.class, delivered).create().startCommand(0, 1).get();
        assertEquals(tapped.getTestEar(), service.profile.getTestEar());
        // Stops the effect so that it does not stay on after the test.
        tap(main, R.id.iv_profile);
    }

    @Test
    public void gainDialGivesBackEachProgressItIsSetTo() throws Exception {
        Activity main = startTab();
        CircularSeekBar gain = main.findViewById(R.id.csb_mic_gain);
        // as the tab and the lesson screens set it from the saved gain (e.g. 0.4 of max 100)
        for (int progress = 0; progress <= gain.getMax(); progress++) {
            gain.setProgress(progress);
            assertEquals(progress, gain.getProgress());
        }
    }
}

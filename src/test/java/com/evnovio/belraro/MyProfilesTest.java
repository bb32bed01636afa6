/*
 * Exercises the my-profiles screen under Robolectric: the profile carousel, renaming and icon
 * choice, deletion, and the low-limits editor with its per-ear pages, step buttons and tone
 * sliders. Profiles are written through the shared ProfileStore before the screen opens. Results
 * are checked by reading the files again through a new store. Settings, the subscription state and
 * the profile store are singletons that the @Before step resets. plugged records the output
 * devices the helpers add, so @After can remove them. open() builds the screen from the intent the
 * settings tab started, and each test saves its profiles before calling it.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioPort;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.audio.volume.VolumeController;
import app.billing.SubscriptionState;
import app.brararen.AppUtils;
import app.brararen.HearingLossClassifier;
import app.profile.ProfileStore;
import app.profile.Settings;
import app.profiles.ui.LowLimitsTabsFragment;

import belraro.audio.ToneFader;

import com.evnovio.belraro.gui.activities.settings.my_profiles.MyProfilesActivity;
import com.evnovio.belraro.models.billing.Subscription;
import com.evnovio.belraro.models.profile.Profile;
import com.evnovio.belraro.ndk.MediaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** My profiles: settings tab → my profiles → carousel, rename, delete, low limits. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioOutputShadow.class)
public class MyProfilesTest {

    static final List<AudioDeviceInfo> plugged = new ArrayList<>();

    @Before
    public void emptyStore() {
        // The Settings singleton is pointed at this test's prefs, and a blank Subscription is
        // saved so each test starts without one.
        Settings.instance.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        SubscriptionState.INSTANCE.saveSubscription(new Subscription());
        // Each stored profile's file is deleted before the map is cleared, because reloaded()
        // reads profiles back from these files through a new store and would otherwise find an
        // earlier test's profiles.
        for (String uuid : ProfileStore.instance.profiles.keySet()) file(uuid).delete();
        ProfileStore.instance.profiles.clear();
        idle();
    }

    @After
    public void unplug() {
        while (!plugged.isEmpty()) HearingAidTest.router().removeOutputDevice(plugged.remove(0), true);
        // Runs the main-looper work the device removals posted before the next test starts.
        idle();
    }

    static void idle() {
        // Advances the main looper's clock by 500 ms, running every task due in that time, delayed
        // ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static File file(String uuid) {
        // One profile's file in the cache directory, named by its uuid; deleting a profile removes
        // it.
        return new File(AppUtils.getCacheDirPath(), uuid + ".ag.txt");
    }

    /** Saves a profile whose left ear is at `left` dB and right ear at -50 dB on every band. */
    static Profile saved(String name, long created, Profile.TestedEars ears, double left) {
        Profile.LoadedProfile data = new Profile.LoadedProfile();
        data.uuid = UUID.randomUUID().toString();
        data.name = name;
        data.imageNumber = 2;
        // The creation time orders the carousel: the later profile, 2000, is shown first.
        data.dateCreate = created;
        data.deviceName = Profile.NAME_HEADSET;
        data.testedEars = ears;
        // The arrays are filled in place with one value on every band, so a test can tell which
        // band a step changed.
        Arrays.fill(data.left, left);
        Arrays.fill(data.right, -50);
        // Saving goes through the shared store, which writes the file reloaded() reads back.
        Profile profile = Profile.createLoadedProfile(data);
        ProfileStore.instance.saveProfile(profile);
        return profile;
    }

    /** The profile as the next start of the app reads it from its file. */
    static Profile reloaded(Profile profile) {
        // A new store rather than the shared instance, so the result shows what reached the file;
        // null once the file is gone.
        return new ProfileStore().profiles.get(profile.getUuid());
    }

    /** Main screen → settings tab → my profiles row. */
    static MyProfilesActivity open() throws Exception {
        // The row click only asks the main screen to start an activity; the intent is taken from
        // the shadow and built, and the idles let the carousel fill.
        SettingsTabTest.openSettingsTab().findViewById(R.id.layout_my_profiles).performClick();
        idle();
        Intent intent = SettingsTabTest.started();
        MyProfilesActivity screen = Robolectric.buildActivity(MyProfilesActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    static void subscribe() {
        SettingsTabTest.subscribe();
    }

    static void plugHeadset() {
        // A wired headset as an output sink, added to the router and kept in plugged for removal
        // after the test.
        plugged.add(HearingAidTest.device(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioPort.ROLE_SINK));
        HearingAidTest.router().addOutputDevice(plugged.get(0), true);
        // The slider tones need the music volume at its maximum, so plugging a headset also sets
        // it there.
        volume(VolumeController.instance.maxVolume);
    }

    /**
     * Sets the music volume. The platform's volume broadcast reaches only the receiver the
     * controller registered with the first test's application, so the level it reports is set here.
     */
    static void volume(int level) {
        VolumeController.instance.setVolume(level);
        VolumeController.instance.volumeLevel.setValue(level);
        idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // The latest dialog any code showed, cast to the AppCompat type whose buttons the tests
        // press.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        // idle() after the click lets the dialog's listener and its posted work run.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void carouselShowsEachProfilesAudiogramsAndHearingLossWithItsEditors() throws Exception {
        Profile newer = saved("Newer", 2000, Profile.TestedEars.ONLY_LEFT, -20);
        Profile older = saved("Older", 1000, Profile.TestedEars.BOTH, -40);
        MyProfilesActivity screen = open();

        assertEquals(screen.getString(R.string.toolbar_title_my_profiles), screen.titleText.getText().toString());
        ViewPager pager = screen.findViewById(R.id.viewpager_carousel);
        // One carousel page per saved profile; the later-created Newer is on the first page.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(text(screen, R.id.tv_test_data_and_type).startsWith("Newer ( "));
        assertEquals(new HearingLossClassifier(newer.getLeft()).getDegreeName(screen), text(screen, R.id.hl_degreeL));
        // A profile with only the left ear tested hides the right graph, while both editor buttons
        // stay visible.
        assertEquals(View.GONE, screen.findViewById(R.id.graph_ear_right).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_edit_high_ability).getVisibility());

        // Moving to the second page rebinds the shared views to Older, which has both ears.
        pager.setCurrentItem(1);
        idle();
        assertTrue(text(screen, R.id.tv_test_data_and_type).startsWith("Older ( "));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.graph_ear_right).getVisibility());
        assertNotNull(((ImageView) screen.findViewById(R.id.graph_ear_right)).getDrawable());
        assertEquals(new HearingLossClassifier(older.getRight()).getDegreeDescription(screen), text(screen, R.id.hl_descriptionR));
    }
    @Test
    public void pencilRenamesTheShownProfileAndChoosesItsIcon() throws Exception {
        Profile mine = saved("Mine", 2000, Profile.TestedEars.BOTH, -40);
        saved("Other", 1000, Profile.TestedEars.BOTH, -40);
        MyProfilesActivity screen = open();

        // The same button enters editing on the first press and saves on the second; the title
        // shows which mode is on.
        screen.okButton.performClick();
        idle();
        assertEquals(screen.getString(R.string.toolbar_title_editing_profile), screen.titleText.getText().toString());
        EditText name = screen.findViewById(R.id.et_name);
        assertEquals("Mine", name.getText().toString());
        name.setText("Grandpa");
        ((ViewPager) screen.findViewById(R.id.viewpager_carousel)).setCurrentItem(5);
        // In editing mode the carousel picks the icon, so page 5 becomes the saved image number.
        screen.okButton.performClick();
        idle();

        assertEquals("Grandpa", reloaded(mine).getName());
        assertEquals(5, reloaded(mine).getImageNumber());
        assertTrue(text(screen, R.id.tv_test_data_and_type).startsWith("Grandpa ( "));
    }

    @Test
    public void renameRefusesAnotherProfilesNameAndNumbersAnEmptyOne() throws Exception {
        Profile mine = saved("Mine", 2000, Profile.TestedEars.BOTH, -40);
        saved("Other", 1000, Profile.TestedEars.BOTH, -40);
        MyProfilesActivity screen = open();
        screen.okButton.performClick();
        idle();
        EditText name = screen.findViewById(R.id.et_name);

        // A name another profile already has is refused: the file keeps Mine, and the dialog must
        // be dismissed before the next try.
        name.setText("Other");
        screen.okButton.performClick();
        idle();
        assertEquals("Mine", reloaded(mine).getName());
        assertEquals(screen.getString(R.string.ad_message_same_name_profile),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        // An empty name is saved as a numbered default, here Profile1.
        name.setText("");
        screen.okButton.performClick();
        idle();
        assertEquals("Profile1", reloaded(mine).getName());
    }

    @Test
    public void trashStopsAndDeletesTheShownProfileAndTheLastOneClosesTheScreen() throws Exception {
        Profile first = saved("First", 2000, Profile.TestedEars.BOTH, -40);
        Profile second = saved("Second", 1000, Profile.TestedEars.BOTH, -40);
        // The first profile is made the effect's current one, so deleting it must also clear it
        // there.
        MediaManager.INSTANCE.getBelraroEffect().startProfile(first);
        assertEquals(first.getUuid(), MediaManager.INSTANCE.getBelraroEffect().getCurrentProfile().getUuid());
        MyProfilesActivity screen = open();

        screen.trashButton.performClick();
        idle();
        // The negative button cancels, and the file stays.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file(first.getUuid()).exists());

        screen.trashButton.performClick();
        idle();
        // Confirming removes the file, the profile from a fresh store and the effect's current
        // profile, and the carousel moves on to Second.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(file(first.getUuid()).exists());
        assertNull(reloaded(first));
        assertNull(MediaManager.INSTANCE.getBelraroEffect().getCurrentProfile());
        assertTrue(text(screen, R.id.tv_test_data_and_type).startsWith("Second ( "));

        screen.trashButton.performClick();
        idle();
        // Deleting the last profile finishes the screen with result code 17908.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(file(second.getUuid()).exists());
        assertTrue(screen.isFinishing());
        assertEquals(17908, shadowOf(screen).getResultCode());
    }
    /** The ear page `index` of the low-limits editor. */
    static Fragment page(MyProfilesActivity screen, int index) {
        // Index 0 is the left ear's page and 1 the right's, as the tests use them.
        Fragment tabs = screen.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        assertTrue(tabs instanceof LowLimitsTabsFragment);
        return tabs.getChildFragmentManager().getFragments().get(index);
    }

    static void tap(Fragment page, int id, int times) {
        // Clicks several times without idling between; the tests idle once after the whole batch.
        for (int i = 0; i < times; i++) page.requireView().findViewById(id).performClick();
    }

    @Test
    public void lowLimitsNeedASubscriptionThenTheirStepsReachTheSavedProfile() throws Exception {
        Profile mine = saved("Mine", 2000, Profile.TestedEars.BOTH, -40);
        saved("Other", 1000, Profile.TestedEars.BOTH, -40);
        MyProfilesActivity screen = open();

        // Without a subscription, the edit button starts the subscriptions screen with 5 as its
        // start-from extra, and the title stays unchanged.
        screen.findViewById(R.id.btn_edit).performClick();
        idle();
        Intent offer = SettingsTabTest.started();
        assertEquals("com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity", offer.getComponent().getClassName());
        assertEquals(5, offer.getIntExtra("key subscription start from", 0));
        assertEquals(screen.getString(R.string.toolbar_title_my_profiles), screen.titleText.getText().toString());

        subscribe();
        screen.findViewById(R.id.btn_edit).performClick();
        idle();
        assertEquals(screen.getString(R.string.toolbar_title_low_limits), screen.titleText.getText().toString());
        // Each step moves a band by 7 dB. Two plus steps take the left 1 kHz band from -40 to -26,
        // one minus step takes the left 125 Hz band to -47, and one plus step takes the right 8
        // kHz band from -50 to -43.
        tap(page(screen, 0), R.id.iv_plus_1_khz, 2);
        tap(page(screen, 0), R.id.iv_minus_125_hz, 1);
        tap(page(screen, 1), R.id.iv_plus_8_khz, 1);
        screen.findViewById(R.id.btn_save).performClick();
        idle();

        Profile saved = reloaded(mine);
        // Index 3 is 1 kHz, 0 is 125 Hz and 7 is 8 kHz; the untouched left 8 kHz band stays at
        // -40.
        assertEquals(-26, saved.getLeft()[3], 1e-9);
        assertEquals(-47, saved.getLeft()[0], 1e-9);
        assertEquals(-40, saved.getLeft()[7], 1e-9);
        assertEquals(-43, saved.getRight()[7], 1e-9);
        assertEquals(screen.getString(R.string.toolbar_title_my_profiles), screen.titleText.getText().toString());
    }

    @Test
    public void limitsStopAtTheBelraroLockAndAtSilenceAndSliderTonesNeedHeadsetAndFullVolume() throws Exception {
        Profile mine = saved("Mine", 2000, Profile.TestedEars.ONLY_LEFT, -35);
        // Belraro values of -30 dB on every band are stored with the profile, and they cap how far
        // a plus step can raise a band.
        double[] belraro = new double[8];
        Arrays.fill(belraro, -30);
        mine.addBelraroValues(belraro, null);
        ProfileStore.instance.saveProfile(mine);
        saved("Other", 1000, Profile.TestedEars.BOTH, -40);
        subscribe();
        MyProfilesActivity screen = open();
        screen.findViewById(R.id.btn_edit).performClick();
        idle();
        // A left-only profile shows no ear tabs, and page 0 is the left ear.
        assertEquals(View.GONE, screen.findViewById(R.id.tabLayout).getVisibility());
        Fragment left = page(screen, 0);

        // One plus step would take 1 kHz from -35 to -28, but it stops at the -30 lock. Ten minus
        // steps would take 125 Hz to -105, but it stops at -100.
        tap(left, R.id.iv_plus_1_khz, 1);
        tap(left, R.id.iv_minus_125_hz, 10);

        View slider = left.requireView().findViewById(R.id.lsb_2_khz);
        // Without a headset, a touch on the 2 kHz slider starts the headset-missing screen instead
        // of a tone.
        HearingAidTest.touch(slider, MotionEvent.ACTION_DOWN, 0, 5);
        HearingAidTest.touch(slider, MotionEvent.ACTION_UP, 0, 5);
        assertEquals("com.evnovio.belraro.gui.activities.common.headsetMissing.HeadsetMissingActivity",
                SettingsTabTest.started().getComponent().getClassName());

        plugHeadset();
        volume(0);
        // With a headset but zero volume, the touch asks for maximum volume instead.
        HearingAidTest.touch(slider, MotionEvent.ACTION_DOWN, 10000, 5);
        assertEquals(screen.getString(R.string.ad_message_volume_set_max),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        HearingAidTest.touch(slider, MotionEvent.ACTION_UP, 10000, 5);

        volume(VolumeController.instance.maxVolume);
        ToneFader tone = ReflectionHelpers.getField(left, "toneFader");
        tone.thread.join(); // the last step's tone has ended, and the older ones with it
        // The peaks the audio shadow recorded are cleared, so only the next tone can raise them.
        AudioOutputShadow.leftPeak = AudioOutputShadow.rightPeak = 0;
        // A touch in the slider's middle plays its band, 2000 Hz, in the left ear only, since the
        // profile has only that ear.
        HearingAidTest.touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 5);
        assertEquals(2000, tone.thread.frequency, 0);
        assertTrue(PurchaseOfferTest.await(() -> AudioOutputShadow.leftPeak > 0));
        assertEquals(0, AudioOutputShadow.rightPeak);
        // Dragging to the slider's start and lifting ends the tone and leaves the fader without a
        // thread; the 2 kHz band is then saved at -100.
        HearingAidTest.touch(slider, MotionEvent.ACTION_MOVE, 0, 5);
        HearingAidTest.touch(slider, MotionEvent.ACTION_UP, 0, 5);
        assertNull(tone.thread);

        screen.findViewById(R.id.btn_save).performClick();
        idle();
        Profile saved = reloaded(mine);
        assertEquals(-30, saved.getLeft()[3], 1e-9);
        assertEquals(-100, saved.getLeft()[0], 1e-9);
        assertEquals(-100, saved.getLeft()[4], 1e-9);
        // Band 5 was never touched and keeps its -35.
        assertEquals(-35, saved.getLeft()[5], 1e-9);
    }

    @Test
    public void lowLimitsPagesSurviveTheScreenBeingRebuilt() throws Exception {
        saved("Mine", 2000, Profile.TestedEars.BOTH, -40);
        saved("Other", 1000, Profile.TestedEars.BOTH, -40);
        subscribe();
        SettingsTabTest.openSettingsTab().findViewById(R.id.layout_my_profiles).performClick();
        idle();
        ActivityController<MyProfilesActivity> controller =
                Robolectric.buildActivity(MyProfilesActivity.class, SettingsTabTest.started()).setup();
        idle();
        controller.get().findViewById(R.id.btn_edit).performClick();
        idle();
        // Fetching the right ear's page asserts that both pages exist before the rotation.
        page(controller.get(), 1);
        // a rotation: the system rebuilds the ear pages through their no-argument constructor
        controller.recreate();
        idle();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void sliderTouchAtItsOwnValueStillStartsTheTone() throws Exception {
        saved("Mine", 2000, Profile.TestedEars.BOTH, -100);   // the left sliders stand at 0
        saved("Other", 1000, Profile.TestedEars.BOTH, -40);
        subscribe();
        MyProfilesActivity screen = open();
        screen.findViewById(R.id.btn_edit).performClick();
        idle();

        View slider = page(screen, 0).requireView().findViewById(R.id.lsb_2_khz);
        // The touch lands at x = 0, where the slider already stands, so the value doesn't change.
        HearingAidTest.touch(slider, MotionEvent.ACTION_DOWN, 0, 5);
        HearingAidTest.touch(slider, MotionEvent.ACTION_UP, 0, 5);
        // without a headset the touch asks for one, as a touch elsewhere on the slider does
        Intent next = SettingsTabTest.started();
        assertNotNull(next);
        assertEquals("com.evnovio.belraro.gui.activities.common.headsetMissing.HeadsetMissingActivity",
                next.getComponent().getClassName());
    }
}

/*
 * Drives the app's hearing test screens under Robolectric, using the DeviceAudio shadow: each tone
 * write lasts as long as its samples, and the microphone stays silent. open() puts the shared
 * singletons into a paid, headset-connected state, walks from the main screen to the new-test
 * screen and returns that activity. close() runs after each test and puts those singletons back,
 * because they outlive a test's application. Tests act by tapping views and then idling the main
 * looper, so the work a click posts has run before any assertion; the last two tests also check
 * the loss classifier and the tone player on their own.
 */
package app.hearing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioPort;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.audio.route.AudioRouter;
import app.brararen.HearingLossClassifier;
import app.billing.SubscriptionState;
import app.profile.ProfileStore;
import app.profile.Settings;
import app.ui.carousel.CarouselPagerAdapter;
import app.ui.profilelist.ProfileAdapter;

import com.evnovio.belraro.Launcher;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.main.MainActivity;
import com.evnovio.belraro.models.billing.Subscription;
import com.evnovio.belraro.models.profile.Profile;

import belraro.audio.ToneGenerator;
import belraro.audio.TonePlayer;
import belraro.audio.ToneResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudio.class)
public class HearingTestTest {

    /**
     * One device object is shared by all tests, so close() and the headset-change tests remove
     * exactly the device that open() added; the static block below runs once, when the class
     * loads.
     */
    static final AudioDeviceInfo HEADSET = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();

    static {
        // the builder leaves the port's role unset: a headset is an output (sink)
        ReflectionHelpers.setField(ReflectionHelpers.getField(HEADSET, "mPort"), "mRole", AudioPort.ROLE_SINK);
    }
    /**
     * Kept so the first test can check the profile tab on the main screen after saving.
     */
    MainActivity main;
    /**
     * Stays null in tests that never call open(), which is how close() knows there is nothing to
     * undo.
     */
    ActivityController<HearingTestActivity> controller;
    /**
     * The subscription value found before open() replaced it, restored by close().
     */
    Subscription before;

    /** With a subscription and a headset: main screen, hearing-aid tab, new test. */
    HearingTestActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted and the microphone source set before any screen starts, since
        // the hearing test fragments run microphone threads.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DeviceAudio.silentMicrophone();
        Subscription paid = new Subscription();
        // State OK, with an expiry 86,400,000 ms (one day) after now, so the subscription counts
        // as active for the whole test.
        paid.setState(Subscription.OK);
        paid.setCurrentTime(System.currentTimeMillis());
        paid.setExpireTime(System.currentTimeMillis() + 86_400_000L);
        // Read before saveSubscription overwrites it; otherwise close() would have nothing to
        // restore.
        before = SubscriptionState.INSTANCE.getSubscriptionLiveData().getValue();
        SubscriptionState.INSTANCE.saveSubscription(paid);
        // The headset must be present before the hearing test screen starts; removing it later is
        // what aborts a running test in two of the tests below.
        shadowOf(AudioRouter.instance.audioManager).addOutputDevice(HEADSET, true);
        main = (MainActivity) Launcher.start(activity -> { });
        main.findViewById(R.id.iv_new_test).performClick();
        // The tap only asks for the next screen; the intent is awaited for up to 5000 ms and
        // handed to a controller that takes the activity through setup, so the test owns its
        // lifecycle.
        Intent next = Launcher.awaitStartedActivity(5000);
        controller = Robolectric.buildActivity(HearingTestActivity.class, next).setup();
        idle();
        return controller.get();
    }

    /** Stops the fragments' microphone threads and undoes what outlives a test in the singletons. */
    @After
    public void close() {
        if (controller == null) return;
        // The screen is destroyed first, which stops its microphone threads, and only then is the
        // headset removed, so that removal comes after the screen is gone.
        controller.pause().stop().destroy();
        // The rising-tone test sets this to false; true is the value every other test expects to
        // find.
        Settings.instance.advancedTest.setValue(true);
        SubscriptionState.INSTANCE.getSubscriptionLiveData().setValue(before);
        shadowOf(AudioRouter.instance.audioManager).removeOutputDevice(HEADSET, true);
        // Only profiles named Morning, the name the first test saves, are removed from the shared
        // store.
        ProfileStore.instance.profiles.values().removeIf(p -> p.getName().equals("Morning"));
    }

    static void idle() {
        // Runs every task queued on the main looper so far, such as LiveData updates and view
        // posts, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(HearingTestActivity test, int id) {
        test.findViewById(id).performClick();
        // Idles after each click, so the result of the tap is visible to the next line.
        idle();
    }

    static String text(HearingTestActivity test, int id) {
        return ((TextView) test.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // The latest dialog shown anywhere in the test, cast to the appcompat type to reach its
        // buttons.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void staircaseAnsweredByTapsSavesTheProfileShownInTheTabAndItsAudiogram() throws Exception {
        HearingTestActivity test = open();
        tap(test, R.id.btn_start_test);
        // step s tests frequency (s - 1) / 2, left then right; k times "not heard" (+5 dB each)
        // then "heard" stores -55 + 5k - 2.5
        for (int step = 1; step <= 16; step++) {
            int f = (step - 1) / 2;
            // k runs from 1 to 5: f % 3 + 1 gives 1, 2 or 3, and right-ear steps add 2, so each
            // right threshold is 10 dB above the left one. Step 1 has f = 0: one "not heard" then
            // "heard" stores -55 + 5 - 2.5 = -52.5, which is left[3] in the expected array, the
            // slot the floor test shows the first frequency fills; step 2 has k = 3 and gives
            // right[3] = -42.5.
            for (int k = f % 3 + 1 + (step % 2 == 0 ? 2 : 0); k > 0; k--) {
                tap(test, R.id.btn_not_hear);
            }
            tap(test, R.id.btn_hear);
        }
        ((EditText) test.findViewById(R.id.et_name)).setText("Morning");
        ViewPager carousel = test.findViewById(R.id.viewpager_carousel);
        ((CarouselPagerAdapter<?>) carousel.getAdapter()).getItem(5).imageView.performClick();
        tap(test, R.id.btn_save);

        Profile saved = new ProfileStore().getProfiles().stream()
                .filter(p -> p.getName().equals("Morning")).findFirst().get();
        double[] left = {-47.5, -52.5, -42.5, -52.5, -47.5, -42.5, -52.5, -47.5};
        double[] right = {-37.5, -42.5, -32.5, -42.5, -37.5, -32.5, -42.5, -37.5};
        // A delta of 0 works because steps of 5 and the 2.5 offset are exact in binary floating
        // point.
        assertArrayEquals(left, saved.getLeft(), 0);
        assertArrayEquals(right, saved.getRight(), 0);
        assertEquals(5, saved.getImageNumber());
        // Saving also stores the new profile's uuid as the last profile in the app's preferences,
        // and sets the first-profile flag in the default ones.
        assertEquals(saved.getUuid(), Settings.instance.prefs.getString("Shared Preference Uuid Last Profile", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(test)
                .getBoolean("Shared Preference Create First Profile", false));

        RecyclerView tab = main.findViewById(R.id.rv_profiles);
        assertTrue(((ProfileAdapter) tab.getAdapter()).profiles.stream().anyMatch(p -> p.getName().equals("Morning")));

        // average loss over 500 Hz, 1, 2 and 4 kHz: left 35.5 dB, right 45.5 dB
        assertEquals("Mild hearing loss", text(test, R.id.hl_degreeL));
        assertEquals("Moderate hearing loss", text(test, R.id.hl_degreeR));
        // The validation tab stays hidden here; the classifier test shows severe loss turning true
        // at an average of 55.1 dB and false at 54.9, which neither ear reaches.
        assertEquals(View.GONE, test.findViewById(R.id.tab_brararen_validation).getVisibility());
        tap(test, R.id.btn_finish);
        assertTrue(test.isFinishing());
    }

    @Test
    public void staircaseFloorAndCeilingAndAHeadsetChangeResetsIt() throws Exception {
        HearingTestActivity test = open();
        // The view model is scoped to the activity, so this is the same profile data the staircase
        // fills in.
        Profile.ProfileData tested = new ViewModelProvider(test).get(ProfileViewModel.class).profileHolder;
        tap(test, R.id.btn_start_test);
        // The label shows the level plus 90: the start level -55 reads "35 dB", and the 0 dB
        // ceiling below reads "90 dB".
        assertEquals("35 dB", text(test, R.id.tv_db));
        // heard at -55, -65, -75, -85 and at the -90 floor: -90 is stored
        for (int i = 0; i < 5; i++) {
            tap(test, R.id.btn_hear);
        }
        // The first frequency tested writes slot 3 of the left ear.
        assertEquals(-90.0, tested.left[3], 0);
        // not heard up to the 0 dB ceiling and once more there: 0 is stored
        for (int i = 0; i < 11; i++) {
            tap(test, R.id.btn_not_hear);
        }
        // The right ear starts again at -55, and 11 taps of +5 dB reach the ceiling: -55 + 55 = 0,
        // shown as 90 dB.
        assertEquals("90 dB", text(test, R.id.tv_db));
        tap(test, R.id.btn_not_hear);
        // A twelfth "not heard" at the ceiling stores 0 and moves on; the next frequency starts
        // again at 35 dB.
        assertEquals(0.0, tested.right[3], 0);
        assertEquals("35 dB", text(test, R.id.tv_db));

        // Removing the headset mid-test shows the abort dialog, hides the answer buttons and
        // resets the progress to 0.
        shadowOf(AudioRouter.instance.audioManager).removeOutputDevice(HEADSET, true);
        idle();
        assertEquals(test.getString(R.string.ad_message_abort_hearing_test_device),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.INVISIBLE, test.findViewById(R.id.layout_buttons).getVisibility());
        assertEquals(0, ((com.evnovio.belraro.gui.customView.ProgressTestView) test.findViewById(R.id.progress_test_view)).getProgress());
    }

    @Test
    public void risingToneStoresTheLevelStepsBackSkipsTheLeftEarAndStopsWhenTheHeadsetChanges() throws Exception {
        // With the advanced test off, the screen hosts the rising-tone fragment instead of the
        // staircase; close() sets it back.
        Settings.instance.advancedTest.setValue(false);
        HearingTestActivity test = open();
        HearingTestFragment2 fragment = (HearingTestFragment2) test.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        tap(test, R.id.btn_start_frequency);
        // Gives the tone 300 ms of real time to rise, since DeviceAudio makes each write block for
        // the length of its samples.
        Thread.sleep(300);
        tap(test, R.id.btn_next_frequency);
        // the interrupted 125 Hz tone reports the level it had risen to
        for (int i = 0; i < 100 && fragment.profile.left[0] == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        // Only a range is checked, since the level reached depends on real thread timing.
        assertTrue(fragment.profile.left[0] > -100 && fragment.profile.left[0] < -90);
        assertEquals(1, fragment.current);
        // The skip-ear button is hidden on frequency 1 and shown again on frequency 0.
        assertEquals(View.INVISIBLE, test.findViewById(R.id.btn_skip_ear).getVisibility());
        tap(test, R.id.btn_back_frequency);
        assertEquals(0, fragment.current);
        assertEquals(View.VISIBLE, test.findViewById(R.id.btn_skip_ear).getVisibility());
        // Skipping the left ear marks the profile as right-only and keeps the test running in the
        // right ear.
        tap(test, R.id.btn_skip_ear);
        assertEquals(Profile.TestedEars.ONLY_RIGHT, fragment.profile.testedEars);
        assertEquals(ToneGenerator.Ear.RIGHT, fragment.ear);
        assertTrue(fragment.testing);

        // Losing the headset stops the tone test and shows the abort dialog, whose positive button
        // finishes the screen.
        shadowOf(AudioRouter.instance.audioManager).removeOutputDevice(HEADSET, true);
        idle();
        assertFalse(fragment.testing);
        assertEquals(test.getString(R.string.ad_message_abort_hearing_test_device),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(test.isFinishing());
    }

    static double[] above(double loss) {
        // Each of the 8 thresholds is shifted by the same loss, so the average over any set of
        // frequencies, including the four the classifier uses, is exactly loss.
        double[] thresholds = new double[8];
        for (int i = 0; i < 8; i++) {
            thresholds[i] = HearingLossClassifier.REFERENCE_THRESHOLDS[i] + loss;
        }
        return thresholds;
    }

    static int degree(double loss) {
        return new HearingLossClassifier(above(loss)).degreeIndex;
    }

    @Test
    public void hearingLossDegreeEdgesAndTheSevereLossWarningOnTheOneEarAudiogram() throws Exception {
        // average loss above the reference thresholds at 500 Hz, 1, 2 and 4 kHz
        assertEquals(0, degree(-20));
        // The pairs straddle the edges: 14.9 and 15.1 the step from degree 0 to 1, and 54.9 and
        // 55.1 the step from 3 to 4, which is also where hasSevereLoss turns true.
        assertEquals(0, degree(14.9));
        assertEquals(1, degree(15.1));
        assertEquals(3, degree(54.9));
        assertEquals(4, degree(55.1));
        assertEquals(6, degree(90.1));
        assertFalse(new HearingLossClassifier(above(54.9)).hasSevereLoss());
        assertTrue(new HearingLossClassifier(above(55.1)).hasSevereLoss());

        HearingTestActivity test = open();
        Profile.ProfileData tested = new ViewModelProvider(test).get(ProfileViewModel.class).profileHolder;
        // The profile is set by hand and reported through onProfileSaved, so the results screen
        // appears without running a test.
        tested.testedEars = Profile.TestedEars.ONLY_RIGHT;
        tested.right = above(75);
        test.onProfileSaved();
        idle();
        // A right-only profile fills the one-ear labels: a 75 dB average reads as Severe, and the
        // validation tab and its toast appear.
        assertEquals("Severe hearing loss", text(test, R.id.hl_degreeLR));
        assertEquals("Right ear", text(test, R.id.tv_ear_lr));
        assertEquals(View.VISIBLE, test.findViewById(R.id.tab_brararen_validation).getVisibility());
        assertEquals(test.getString(R.string.toast_message_brararen_validate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aToneIsPlayedInTheAskedEarAtTheAskedLevelAndFrequency() throws Exception {
        // Used without any activity, so controller stays null and close() does nothing.
        TonePlayer player = new TonePlayer();
        // 1 kHz, left ear, 20 dB below full scale: amplitude 0.1 * 32767
        player.start(3, ToneGenerator.Ear.LEFT, -20);
        // Waits for the fade-in to finish, so the block checked is at full level.
        while (player.fader.thread.fadeSamplesRemaining > 0) {
            Thread.sleep(10);
        }
        // A 512-frame block lasts about 10.7 ms at 48 kHz, so 50 ms lets several full-level blocks
        // be written before the last one is read.
        Thread.sleep(50);
        short[] block = DeviceAudio.lastBlock;
        int peak = 0;
        int crossings = 0;
        // The block is interleaved stereo, with left samples at even indices and right ones at odd
        // indices; a left-ear tone leaves every right sample at 0.
        for (int i = 0; i < block.length; i += 2) {
            assertEquals(0, block[i + 1]);
            peak = Math.max(peak, Math.abs(block[i]));
            // Sign changes are counted between consecutive left samples, i and i - 2.
            if (i > 0 && (block[i] >= 0) != (block[i - 2] >= 0)) crossings++;
        }
        // 0.1 × 32767 rounds to 3277, and 33 allows about 1 percent.
        assertEquals(3277, peak, 33);
        // 512 frames at 48 kHz hold 10.7 periods of 1 kHz: 21 sign changes
        assertEquals(21, crossings, 1);
        // stop returns what was playing; a second stop, with nothing playing, returns null.
        assertEquals(new ToneResult(3, ToneGenerator.Ear.LEFT, -20), player.stop());
        assertEquals(null, player.stop());
    }
}

/*
 * Drives the Lorranor screen under Robolectric from the settings tab through its four stages: a
 * coarse and then a fine pick for the left ear, then the same for the right. It moves through them
 * by tapping the start button and touching the pad at fractions of its size. Each test reads the
 * result back from the Settings singleton, the shared preferences, the native options and the tone
 * generator's playback thread. The fields hold the latest activity and every controller opened.
 * openLorranor must run before the tap, slide, shown and tone helpers, which all act on the latest
 * screen.
 */
package com.evnovio.belraro;

import static com.evnovio.belraro.SettingsTabTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.lorranor.Lorranor;
import app.lorranor.LorranorProfilesFragment;
import app.lorranor.LorranorTestFragment;
import app.lorranor.LorranorToneGenerator;
import app.profile.Settings;

import belraro.audio.ToneFader;

import com.evnovio.belraro.gui.activities.lorranor.LorranorActivity;
import com.evnovio.belraro.gui.activities.main.MainActivity;
import com.evnovio.belraro.gui.customView.LorranorProfileView;
import com.evnovio.belraro.gui.customView.LorranorTestView;
import com.evnovio.belraro.ndk.BelraroNdk;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LorranorTest.OutputRate.class)
public class LorranorTest {

    /** Robolectric reports no output sample rate, and an AudioTrack can't be built without one. */
    @Implements(AudioTrack.class)
    public static class OutputRate extends ShadowAudioTrack {
        /**
         * Replaces the static native query the same way for every stream type; the argument is
         * ignored.
         */
        @Implementation
        protected static int native_get_output_sample_rate(int streamType) {
            return 48000;
        }
    }

    private SharedPreferences prefs;
    private final List<ActivityController<LorranorActivity>> screens = new ArrayList<>();
    /**
     * The latest controller and its activity; openLorranor and a recreate replace both, and every
     * helper reads only these.
     */
    private ActivityController<LorranorActivity> controller;
    private LorranorActivity screen;

    @Before
    public void freshProcess() {
        // Points the shared Settings singleton at this test's preferences and overwrites the
        // stored mask and the switch, so an earlier test's result can't appear as saved.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Settings.instance.prefs = prefs;
        Settings.instance.lorranorFreq.setValue("");
        Settings.instance.setLorranor(false);
    }

    @After
    public void closeScreens() {
        for (ActivityController<LorranorActivity> c : screens) {
            // A controller the test already destroyed itself, as the microphone test does, is
            // skipped rather than taken through pause, stop and destroy again.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** Main screen, settings tab, lorranor row as a subscriber. */
    private MainActivity openLorranor() throws Exception {
        // Subscribes first, so the row is clicked as a subscriber would click it.
        SettingsTabTest.subscribe();
        MainActivity main = SettingsTabTest.openSettingsTab();
        main.findViewById(R.id.cl_lorranor_mask).performClick();
        // Robolectric doesn't start the activity the click asked for, so the started intent is
        // taken from the shadow and built into a real LorranorActivity.
        controller = Robolectric.buildActivity(LorranorActivity.class, SettingsTabTest.started()).setup();
        screen = controller.get();
        screens.add(controller);
        // Runs the main-looper work the setup posted, so the first fragment is in place before the
        // test looks at it.
        idle();
        return main;
    }

    /**
     * Whichever fragment fills the container: the test fragment during the stages, the profiles
     * fragment once a mask is saved or shown again.
     */
    private Fragment shown() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /**
     * idle() after each click lets fragment changes and work posted by the click run before the
     * next assertion.
     */
    private void tap(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Touches the pad at a fraction of its width (frequency) and height (volume, top = 1). */
    private void slide(double balance, double volume) {
        LorranorTestView pad = pad();
        // Both axes use viewSize, so the pad is taken as square, and the track is viewSize less
        // the padding on each side. With viewSize 100 and padding 10 the track is 80, so
        // slide(0.5, 0.75) touches x = 10 + 40 = 50 and y = 100 - 10 - 60 = 30. Only ACTION_DOWN
        // is sent, and the tests show the pad takes the pick from it alone.
        float track = pad.viewSize - 2 * pad.padding;
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (float) (pad.padding + balance * track), (float) (pad.viewSize - pad.padding - volume * track), 0));
    }

    private LorranorToneGenerator.PlaybackThread tone() throws Exception {
        // The tone generator is a private field of LorranorTestFragment, read by reflection;
        // shown() must be that fragment or field.get throws.
        Field field = LorranorTestFragment.class.getDeclaredField("toneGenerator");
        field.setAccessible(true);
        // Read fresh on each call, so a test can hold one thread and compare it with a later one,
        // or join it after its stage ends.
        return ((LorranorToneGenerator) field.get(shown())).playbackThread;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private LorranorTestView pad() {
        return screen.findViewById(R.id.lorranor_test_view);
    }

    @Test
    public void sliderRunOverFourStagesStoresTheFrequencyInSettingsAndTheEngine() throws Exception {
        // Granting the microphone up front lets the first start tap open the pad without the
        // request the microphone test goes through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openLorranor();
        assertTrue(shown() instanceof LorranorTestFragment);

        // First stage, left ear, on the coarse 40..8000 Hz scale: the pad's middle gives 40 + 0.5
        // × 7960 = 4020 Hz.
        tap(R.id.btn_start_lorranor);
        slide(0.5, 0.75);
        assertEquals(ToneFader.Side.LEFT, tone().side);
        assertEquals(4020, tone().frequency, 0.01);
        assertEquals(-25, tone().getStartLevel(), 0.01);

        // The second stage narrows the scale to 1000 Hz either side of the coarse pick,
        // 3020..5020. A quarter along gives 3020 + 0.25 × 2000 = 3520 Hz, and the labels show it
        // with the volume as a percentage.
        tap(R.id.btn_start_lorranor);
        assertEquals(3020, pad().minFrequency);
        assertEquals(5020, pad().maxFrequency);
        slide(0.25, 0.75);
        assertEquals(screen.getString(R.string.lorranor_frequency, 3520), text(R.id.tv_frequency_lorranor));
        assertEquals(screen.getString(R.string.lorranor_volume, 75), text(R.id.tv_volume_lorranor));

        // The third stage moves the tone to the right ear; 0.75 on the coarse scale is 40 + 0.75 ×
        // 7960 = 6010 Hz, so the fine scale then starts at 5010.
        tap(R.id.btn_start_lorranor);
        assertEquals(ToneFader.Side.RIGHT, tone().side);
        slide(0.75, 0.5);
        tap(R.id.btn_start_lorranor);
        assertEquals(5010, pad().minFrequency);
        // The middle of 5010..7010 is 6010 Hz, and the fourth tap saves both ears.
        slide(0.5, 0.5);
        assertEquals(6010, tone().frequency, 0.01);
        tap(R.id.btn_start_lorranor);

        // The saved mask lists volume and frequency for the left ear, then the right: 75 % at 3520
        // Hz, then 50 % at 6010 Hz.
        String json = Settings.instance.lorranorFreq.getValue();
        assertEquals(new Lorranor(75, 3520, 50, 6010), new Gson().fromJson(json, Lorranor.class));
        assertEquals(json, prefs.getString("Shared Preference Lorranor Freq", null));
        // The native options get 3520, the left ear's fine frequency.
        assertEquals(3520, BelraroNdk.getInstance().getPetralexOpts().lorranorFrequency);
        assertTrue(shown() instanceof LorranorProfilesFragment);
    }

    @Test
    public void skippedEarsSaveTheMaskThatTheScreenShowsAndTheSettingsSwitchTurnsOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = openLorranor();
        // Before any mask is saved, the main screen's switch is disabled.
        assertFalse(main.findViewById(R.id.switch_lorranor_mask).isEnabled());
        tap(R.id.btn_start_lorranor);
        slide(0.5, 0.5);
        // Skipping the left ear's fine stage keeps the coarse 4020 Hz pick and moves to the right
        // ear, and the skip label then names that ear.
        tap(R.id.tv_skip_lorranor);
        assertEquals(ToneFader.Side.RIGHT, tone().side);
        assertEquals(screen.getString(R.string.lorranor_skip_right_ear), text(R.id.tv_skip_lorranor));
        LorranorToneGenerator.PlaybackThread right = tone();
        // Skipping the right ear too saves the mask, so the right ear's tone thread must end; join
        // waits at most two seconds for it.
        tap(R.id.tv_skip_lorranor);
        right.join(2000);
        assertFalse(right.isAlive());
        assertEquals(4020, BelraroNdk.getInstance().getPetralexOpts().lorranorFrequency);

        // the saved mask, shown again when the row is opened later
        main = openLorranor();
        assertTrue(shown() instanceof LorranorProfilesFragment);
        LorranorProfileView left = screen.findViewById(R.id.lorranor_profile_left);
        // The profile view keeps its values scaled by display density, so dividing gives back 4020
        // Hz and 50 %.
        assertEquals(4020, left.centerFrequency / left.density, 0.01);
        assertEquals(50, left.volumeUnit / left.density, 0.01);
        tap(R.id.btn_close);
        assertTrue(screen.isFinishing());

        // Back on the main screen, the switch is now enabled, as a mask has been saved.
        SwitchCompat mask = main.findViewById(R.id.switch_lorranor_mask);
        assertTrue(mask.isEnabled());
        // Turning the switch on sets both the stored setting and the native options' flag.
        mask.performClick();
        assertTrue(Settings.instance.lorranor.getValue());
        assertTrue(BelraroNdk.getInstance().getPetralexOpts().lorranor);
    }

    @Test
    public void startAsksForTheMicrophoneAndBackStepsUpTheStagesUntilTheScreenCloses() throws Exception {
        openLorranor();
        tap(R.id.btn_start_lorranor);
        // Without the permission, the first tap only requests the microphone and leaves the slider
        // hidden.
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, ask.requestedPermissions);
        assertFalse(pad().showSlider);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric doesn't answer the request, so the grant is delivered to the activity by
        // hand; the slider and the left-ear tone then start.
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(pad().showSlider);
        assertEquals(ToneFader.Side.LEFT, tone().side);

        // a pick near the top narrows the fine scale to 7000..8000 Hz
        slide(1.0, 0.5);
        tap(R.id.btn_start_lorranor);
        // The fine window of 1000 Hz either side is capped at the coarse scale's 8000 Hz top.
        assertEquals(7000, pad().minFrequency);
        assertEquals(8000, pad().maxFrequency);

        LorranorToneGenerator.PlaybackThread fine = tone();
        // Back from the fine stage returns to the coarse 40..8000 Hz scale, which plays on a new
        // playback thread rather than the fine stage's.
        screen.onBackPressed();
        idle();
        assertEquals(8000, pad().maxFrequency);
        assertEquals(40, pad().minFrequency);
        assertTrue(fine != tone());
        // Close leaves the stages: the slider hides and the button reads start again, and a
        // further back then finishes the screen.
        tap(R.id.btn_close);
        assertFalse(pad().showSlider);
        assertEquals(screen.getString(R.string.lorranor_start), text(R.id.btn_start_lorranor));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // The tone thread left after closing must end once the activity is destroyed.
        LorranorToneGenerator.PlaybackThread left = tone();
        controller.pause().stop().destroy();
        left.join(2000);
        assertFalse(left.isAlive());
    }

    @Test
    public void backFromTheLeftEarEndsItsTone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openLorranor();
        tap(R.id.btn_start_lorranor);
        LorranorToneGenerator.PlaybackThread left = tone();
        assertTrue(left.isAlive());
        // Back on the first stage hides the slider and ends the left-ear tone.
        screen.onBackPressed();
        idle();
        assertFalse(pad().showSlider);
        left.join(2000);
        assertFalse(left.isAlive());
    }

    @Test
    public void aRotationInTheRightEarStageKeepsTheLeftEarResult() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openLorranor();
        // The same left-ear picks as the four-stage test, 4020 coarse then 3520 fine, stopping on
        // the right ear's coarse stage.
        tap(R.id.btn_start_lorranor);
        slide(0.5, 0.75);
        tap(R.id.btn_start_lorranor);
        slide(0.25, 0.75);
        tap(R.id.btn_start_lorranor);
        assertEquals(ToneFader.Side.RIGHT, tone().side);

        // a rotation: activity and fragment are rebuilt, the activity's view model stays
        controller.recreate();
        // The old activity instance is gone after recreate, so the field points at the new one
        // before any helper reads it.
        screen = controller.get();
        idle();
        // The rebuilt fragment resumes on the right ear rather than at the first stage.
        assertEquals(ToneFader.Side.RIGHT, tone().side);
        slide(0.75, 0.5);
        tap(R.id.btn_start_lorranor);
        slide(0.5, 0.5);
        tap(R.id.btn_start_lorranor);

        // The result equals the four-stage test's, so the left ear's 75 % at 3520 Hz outlived the
        // rotation.
        assertEquals(new Lorranor(75, 3520, 50, 6010),
                new Gson().fromJson(Settings.instance.lorranorFreq.getValue(), Lorranor.class));
        assertTrue(shown() instanceof LorranorProfilesFragment);
    }
}

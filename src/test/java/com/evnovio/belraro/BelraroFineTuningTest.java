/*
 * Robolectric tests of the fine-tuning screen reached from my profiles, run with
 * AudioOutputShadow, which records the peak of each channel written to AudioTrack. Profiles are
 * saved through MyProfilesTest helpers, and the store is emptied before each test and unplugged
 * after it. open() subscribes, clicks the fine-tune button and builds BelraroActivity from the
 * intent that click started, with the choreographer paused. The tests go through the helper tour
 * and touches on the balance view, which play a tone only while held. They step through the eight
 * points, where the final confirmation writes the levels into the profile, and they also check the
 * headset and volume prompts, aborting, the square's geometry, and the tour's hand staying still
 * after the screen is destroyed.
 */
package com.evnovio.belraro;

import static com.evnovio.belraro.MyProfilesTest.dialog;
import static com.evnovio.belraro.MyProfilesTest.idle;
import static com.evnovio.belraro.MyProfilesTest.press;
import static com.evnovio.belraro.MyProfilesTest.reloaded;
import static com.evnovio.belraro.MyProfilesTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.audio.volume.VolumeController;
import app.hearing.belraro.BelraroHelperFragment;
import app.hearing.belraro.BelraroTestFragment;

import belraro.audio.ToneFader;

import com.evnovio.belraro.gui.activities.settings.belraro.BelraroActivity;
import com.evnovio.belraro.gui.activities.settings.my_profiles.MyProfilesActivity;
import com.evnovio.belraro.gui.customView.BalanceHeadsetView;
import com.evnovio.belraro.models.profile.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;

/** Belraro fine-tuning: my profiles → fine-tune → helper tour → eight balance points → saved profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioOutputShadow.class)
public class BelraroFineTuningTest {

    /**
     * A MyProfilesTest instance is kept only to reuse its setup and teardown steps.
     */
    private final MyProfilesTest store = new MyProfilesTest();

    @Before
    public void emptyStore() {
        store.emptyStore();
    }

    @After
    public void unplug() {
        store.unplug();
    }

    /**
     * My profiles → fine-tune button of the shown profile, with a subscription. The tour's hand
     * loops until the first tap: frames then come only as the test's clock moves on.
     */
    static BelraroActivity open(MyProfilesActivity screen) {
        // The subscription has to be in place before the click. Without it the same click opens
        // the subscriptions offer, as the first test shows.
        MyProfilesTest.subscribe();
        screen.findViewById(R.id.btn_edit_high_ability).performClick();
        idle();
        // Robolectric records started intents rather than launching them, so the activity is built
        // from the recorded intent.
        Intent intent = SettingsTabTest.started();
        // The choreographer is paused before setup starts the hand's looping animation, so the
        // animation cannot run on its own frames.
        ShadowChoreographer.setPaused(true);
        BelraroActivity belraro = Robolectric.buildActivity(BelraroActivity.class, intent).setup().get();
        idle();
        return belraro;
    }

    static BelraroTestFragment test(Activity screen) {
        // This assumes the container holds the BelraroTestFragment, which owns the toneGenerator
        // read in the tests.
        return (BelraroTestFragment) ((BelraroActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    static void touch(View view, int action) {
        // Both the press and the release land at the view's centre.
        HearingAidTest.touch(view, action, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    @Test
    public void tourThenEightBalancePointsReachTheSavedProfileAndTheScreenClosesOk() throws Exception {
        // Two profiles are saved; only `mine` is reloaded and checked at the end.
        Profile mine = saved("Mine", 2000, Profile.TestedEars.BOTH, -40);
        saved("Other", 1000, Profile.TestedEars.BOTH, -40);
        MyProfilesActivity profiles = MyProfilesTest.open();
        // Without a subscription the fine-tune click opens the subscriptions offer with start-from
        // extra 6.
        profiles.findViewById(R.id.btn_edit_high_ability).performClick();
        idle();
        Intent offer = SettingsTabTest.started();
        assertEquals("com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity", offer.getComponent().getClassName());
        assertEquals(6, offer.getIntExtra("key subscription start from", 0));

        BelraroActivity screen = open(profiles);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.help_container).getVisibility());
        View tour = screen.findViewById(R.id.belraro_helper_screen);
        // Four taps end the tour. After them the help container is gone and holds no fragment.
        for (int tap = 0; tap < 4; tap++) {
            tour.performClick();
            idle();
        }
        assertEquals(View.GONE, screen.findViewById(R.id.help_container).getVisibility());
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.help_container));

        BelraroTestFragment test = test(screen);
        BalanceHeadsetView balance = screen.findViewById(R.id.balance_view);
        MyProfilesTest.plugHeadset();
        // The peaks are static and persist across tests, so they are reset before this tone.
        AudioOutputShadow.leftPeak = AudioOutputShadow.rightPeak = 0;
        touch(balance, MotionEvent.ACTION_DOWN);
        // While pressed, the first point plays 1000 Hz on both sides. On release the tone thread
        // is dropped, so the field is null.
        assertEquals(1000, test.toneGenerator.thread.frequency, 0);
        assertEquals(ToneFader.Side.BOTH, test.toneGenerator.thread.side);
        // The peaks rise only when samples reach AudioOutputShadow, so both being above 0 shows
        // sound went to each channel.
        assertTrue(PurchaseOfferTest.await(() -> AudioOutputShadow.leftPeak > 0 && AudioOutputShadow.rightPeak > 0));
        touch(balance, MotionEvent.ACTION_UP);
        assertNull(test.toneGenerator.thread);

        // the knob of point c at left -10 - 5c dB, the right ear 10 dB softer or louder in turn
        int[] slot = {3, 0, 1, 2, 4, 5, 6, 7};
        double[] left = new double[8], right = new double[8];
        for (int c = 0; c < 8; c++) {
            left[slot[c]] = -10 - 5 * c;
            right[slot[c]] = left[slot[c]] + (c % 2 == 0 ? -10 : 10);
            // The knob is placed directly at the levels, so the tuned value needs no touch before
            // the next click.
            balance.setSavedLevels((float) left[slot[c]], (float) right[slot[c]]);
            screen.findViewById(R.id.btn_next_frequency).performClick();
            idle();
        }
        // After the eighth point the screen asks for confirmation, and only the positive button
        // writes the levels into the profile.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        Profile saved = reloaded(mine);
        assertTrue(saved.getFlagBelraro());
        for (int i = 0; i < 8; i++) {
            // A tolerance of 1e-3 allows for the float cast of each level when it was set.
            assertEquals(left[i], saved.getLeftBelraro()[i], 1e-3);
            assertEquals(right[i], saved.getRightBelraro()[i], 1e-3);
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void savedValuesSkipTheTourPlaceTheKnobAndTonesNeedHeadsetAndFullVolumeAndAbortKeepsTheProfile() throws Exception {
        // Saved values are added to the profile before the screen opens, so it starts from them.
        Profile mine = saved("Mine", 2000, Profile.TestedEars.ONLY_LEFT, -40);
        double[] tuned = {-11, -12, -13, -14, -15, -16, -17, -18};
        mine.addBelraroValues(tuned, null);
        app.profile.ProfileStore.instance.saveProfile(mine);
        saved("Other", 1000, Profile.TestedEars.BOTH, -40);
        BelraroActivity screen = open(MyProfilesTest.open());

        // Because the profile already holds values, the tour is skipped.
        assertEquals(View.GONE, screen.findViewById(R.id.help_container).getVisibility());
        BalanceHeadsetView balance = screen.findViewById(R.id.balance_view);
        // The knob's height maps to dB as (1 - y) * -60. The first point shows tuned[3] = -14, so
        // y = 1 - 14/60 ≈ 0.767. x = 0 is the centre.
        assertEquals(-14, (1 - balance.getBalance().y) * -60, 1e-3);
        assertEquals(0, balance.getBalance().x, 1e-6);

        // With no headset plugged in, a touch starts the headset-missing screen instead of
        // playing.
        touch(balance, MotionEvent.ACTION_DOWN);
        touch(balance, MotionEvent.ACTION_UP);
        assertEquals("com.evnovio.belraro.gui.activities.common.headsetMissing.HeadsetMissingActivity",
                SettingsTabTest.started().getComponent().getClassName());
        MyProfilesTest.plugHeadset();
        MyProfilesTest.volume(0);
        // At volume 0 a press shows a dialog asking for full volume, and its positive button
        // raises the music stream to VolumeController's maxVolume.
        touch(balance, MotionEvent.ACTION_DOWN);
        assertEquals(screen.getString(R.string.ad_message_volume_set_max),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(VolumeController.instance.maxVolume,
                RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        // The finger is lifted and the volume is set to max again, so the next press plays a tone.
        touch(balance, MotionEvent.ACTION_UP);
        MyProfilesTest.volume(VolumeController.instance.maxVolume);
        touch(balance, MotionEvent.ACTION_DOWN);
        // The profile tested only the left ear, so the tone plays on the left side.
        assertEquals(ToneFader.Side.LEFT, test(screen).toneGenerator.thread.side);
        touch(balance, MotionEvent.ACTION_UP);

        Button next = screen.findViewById(R.id.btn_next_frequency);
        // Seven clicks move from the first point to the last, where the button reads finish. One
        // back step returns to slot[6], whose knob shows tuned[6] = -17.
        for (int c = 0; c < 7; c++) next.performClick();
        assertEquals(screen.getString(R.string.btn_text_belraro_next_tone_finish), next.getText().toString());
        screen.findViewById(R.id.btn_back_frequency).performClick();
        assertEquals(screen.getString(R.string.btn_text_belraro_next_tone), next.getText().toString());
        assertEquals(-17, (1 - balance.getBalance().y) * -60, 1e-3);

        // Closing asks for confirmation. After it the screen finishes with RESULT_CANCELED and the
        // profile keeps its earlier values.
        screen.closeButton.performClick();
        idle();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(Arrays.equals(tuned, reloaded(mine).getLeftBelraro()));
        // The tour was skipped, so no helper fragment was ever added.
        assertFalse(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BelraroHelperFragment));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void onAnUprightPhoneTheWholeSquareShowsAndItsEdgesPlayMirrorBalances() throws Exception {
        // both ears at -50 dB: the knob's limits are the same on either side
        saved("Mine", 2000, Profile.TestedEars.BOTH, -50);
        // The second profile only mirrors the other tests' store; the gains depend on the first.
        saved("Other", 1000, Profile.TestedEars.BOTH, -40);
        BelraroActivity screen = open(MyProfilesTest.open());
        for (int tap = 0; tap < 4; tap++) {
            screen.findViewById(R.id.belraro_helper_screen).performClick();
            idle();
        }
        MyProfilesTest.plugHeadset();
        BalanceHeadsetView balance = screen.findViewById(R.id.balance_view);
        // The balance view must be square and fit inside the content's width on this portrait
        // screen.
        assertEquals(balance.getWidth(), balance.getHeight());
        assertTrue(balance.getRight() <= screen.findViewById(android.R.id.content).getWidth());

        // The two touches are at the left edge (x = 0) and the right edge (x = width), both
        // halfway down.
        double[] atLeft = gains(screen, balance, 0);
        double[] atRight = gains(screen, balance, balance.getWidth());
        // The left edge favours the left ear. The right edge must give the same two gains swapped.
        assertTrue(atLeft[0] > atLeft[1]);
        assertEquals(atLeft[0], atRight[1], 1e-6);
        assertEquals(atLeft[1], atRight[0], 1e-6);
    }

    /** The left and right gains of the tone that a touch at x, halfway down the square, plays. */
    private static double[] gains(Activity screen, BalanceHeadsetView balance, float x) {
        HearingAidTest.touch(balance, MotionEvent.ACTION_DOWN, x, balance.getHeight() / 2f);
        ToneFader.FadeThread tone = test(screen).toneGenerator.thread;
        double[] gains = {tone.leftGain, tone.rightGain};
        HearingAidTest.touch(balance, MotionEvent.ACTION_UP, x, balance.getHeight() / 2f);
        return gains;
    }

    @Test
    public void leavingTheTourBeforeTheFirstTapStopsTheHand() throws Exception {
        saved("Mine", 2000, Profile.TestedEars.BOTH, -40);
        saved("Other", 1000, Profile.TestedEars.BOTH, -40);
        MyProfilesActivity profiles = MyProfilesTest.open();
        MyProfilesTest.subscribe();
        // The same path as open(), but the controller is kept so the lifecycle can be ended before
        // any tour tap.
        profiles.findViewById(R.id.btn_edit_high_ability).performClick();
        idle();
        ShadowChoreographer.setPaused(true);
        ActivityController<BelraroActivity> controller =
                Robolectric.buildActivity(BelraroActivity.class, SettingsTabTest.started()).setup();
        idle();
        View hand = controller.get().findViewById(R.id.iv_hand);
        // The screen is torn down while the tour's hand loop is still running.
        controller.pause().stop().destroy();
        // the loop that was running ends (one loop is 9 s); then the hand must stay still
        for (int second = 0; second < 10; second++) {
            // Ten one-second steps take the clock past the end of the 9 s loop that was running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        float x = hand.getX();
        // For four more seconds the hand's x must stay exactly where it was, so no new loop
        // starts.
        for (int second = 0; second < 4; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(x, hand.getX(), 0);
        }
    }
}

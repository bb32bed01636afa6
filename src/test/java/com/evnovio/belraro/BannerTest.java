/*
 * Robolectric tests of the banner screen that appears at start when no subscription is held. Each
 * test stores the first-run preference as false before Launcher.start and then works on the
 * BannerActivity it returns. The first test follows the close icon from invisible to visible after
 * the countdown. It checks that buying against an unpaid answer shows a progress dialog and then
 * clears it without closing the banner, and that closing starts MainActivity. The second test
 * gathers the MediaPlayers the banner made, then checks that each one is released once the banner
 * fragment is made again.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.permission.ui.LocalizedActivity;

import com.evnovio.belraro.gui.activities.banner.main.BannerActivity;
import com.evnovio.belraro.gui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import static org.robolectric.Shadows.shadowOf;
import android.media.MediaPlayer;
import app.banner.BannerFragment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void startWithoutSubscriptionShowsBannerClosableAfterCountdownWithUnpaidBuy() throws Exception {
        // Launcher.start reads this flag, so it is stored first. GuideTest, which leaves it unset,
        // reaches the guide from the same call instead of this banner.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Shared Preference First Run App", false).apply();
        List<Integer> closeAtStart = new ArrayList<>();
        // The callback runs as each activity is created, so the visibility recorded here is the
        // icon's state before any countdown step has run.
        Activity banner = Launcher.start(activity -> {
            if (activity instanceof BannerActivity) {
                closeAtStart.add(activity.findViewById(R.id.iv_banner_close).getVisibility());
            }
        });
        assertTrue(banner instanceof BannerActivity);
        // get(0) is the first BannerActivity the callback saw. INVISIBLE rather than GONE means
        // the icon keeps its place in the layout while hidden.
        assertEquals(View.INVISIBLE, (int) closeAtStart.get(0));
        // the countdown runs 5..0 a second apart, then shows the close icon
        View close = banner.findViewById(R.id.iv_banner_close);
        // await keeps checking the condition while the countdown's delayed steps run out.
        // assertTrue fails if await reports that the icon never turned visible.
        assertTrue(PurchaseOfferTest.await(() -> close.getVisibility() == View.VISIBLE));

        // the billing stand-in answers unpaid: the progress closes and the banner stays
        banner.findViewById(R.id.btn_buy).performClick();
        // The dialog already exists right after the click, so the purchase flow shows it on the
        // main thread before any answer comes back.
        assertNotNull(((LocalizedActivity) banner).progressDialog);
        // The dialog field returns to null only after the unpaid answer is handled. The banner
        // must then still be open, which the next line checks.
        assertTrue(PurchaseOfferTest.await(() -> ((LocalizedActivity) banner).progressDialog == null));
        assertFalse(banner.isFinishing());

        close.performClick();
        // The close click has to start MainActivity; the started intent's component class is
        // compared by name.
        assertEquals(MainActivity.class.getName(), Launcher.awaitStartedActivity(5000).getComponent().getClassName());
        assertTrue(banner.isFinishing());
    }

    @Test
    public void bannerMadeAgainReleasesTheOldBannersSoundPlayer() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Shared Preference First Run App", false).apply();
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener sees every MediaPlayer made during the test, from any screen.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity banner = Launcher.start(activity -> {
            // keep only the players the banner screen made
            if (!(activity instanceof BannerActivity)) {
                // Each non-banner activity that is created empties the list. The players left are
                // the ones made after the last such activity, which are the banner's.
                players.clear();
            }
        });
        assertTrue(banner instanceof BannerActivity);
        // The list is copied because the listener keeps adding to players when the fragment is
        // made again below.
        List<MediaPlayer> old = new ArrayList<>(players);
        // An empty list would make the loop below pass without checking anything.
        assertFalse(old.isEmpty());

        // the banner's fragment is made again, as the recreated screen's onCreate does
        ((LocalizedActivity) banner).showFragment(new BannerFragment(), false);
        // idle runs the pending fragment transaction on the main looper, so the old fragment is
        // torn down before the states are read.
        Launcher.idle();
        for (MediaPlayer player : old) {
            // END is the state a MediaPlayer enters after release().
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }
}

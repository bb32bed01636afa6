/*
 * Robolectric tests of the first-run video guide, a ViewPager that moves on after each page has
 * been shown for 8 s. advance() moves the main looper's clock and runs whatever falls due. The
 * first test reaches the guide through Launcher.start and checks that it advances after 8 s and
 * that skip closes it to the subscriptions offer. The second test checks that a page picked by
 * hand gets a full 8 s of its own, along with its dot and video, and that the timeout on page
 * index 3 closes the guide.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.guide.GuideFragment;

import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity;
import com.evnovio.belraro.gui.activities.videoGuideLocal.VideoGuideLocalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    static void advance(long ms) {
        // idleFor runs every main-looper task due within the given span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstRunGuideAdvancesAfterEightSecondsAndSkipClosesItToTheOffer() throws Exception {
        List<Object> seen = new ArrayList<>();
        // The callback runs inside the guide's creation, so the timing and the skip happen there.
        // Launcher.start then returns the activity reached afterwards.
        Activity offer = Launcher.start(activity -> {
            if (activity instanceof VideoGuideLocalActivity) {
                ViewPager pager = activity.findViewById(R.id.pager);
                // (the first page's entry animations have already moved the clock on by 3.5 s)
                seen.add(pager.getCurrentItem());
                advance(8_000);
                seen.add(pager.getCurrentItem());
                activity.findViewById(R.id.tv_skip).performClick();
                seen.add(activity.isFinishing());
            }
        });
        // The guide shows page 0, then page 1 after 8 s, then finishes when skip is clicked.
        assertEquals(Arrays.asList(0, 1, true), seen);
        assertTrue(offer instanceof SubscriptionsActivity);
    }

    @Test
    public void pageChosenByHandGetsFullTimeItsDotAndVideoAndLastPageTimeoutCloses() {
        Activity guide = Robolectric.buildActivity(VideoGuideLocalActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.pager);
        // 3 s into the first page the user picks the third: it gets its own 8 s
        advance(3_000);
        pager.setCurrentItem(2);
        // 7.9 s after picking page 2 it is still shown. The timer did not carry on from page 0's 3
        // s, which would have moved it on at 5 s.
        advance(7_900);
        assertEquals(2, pager.getCurrentItem());
        // The third page's own fragment holds the video, and it must point at the belraro_2 raw
        // resource.
        VideoView video = ((GuideFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2)).videoView;
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/raw/belraro_2"));
        // The third dot is enabled for page index 2 while the first is disabled.
        assertEquals(R.drawable.svg_circle_for_help_enable, shadowOf(((ImageView) guide.findViewById(R.id.iv_3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.svg_circle_for_help_disable, shadowOf(((ImageView) guide.findViewById(R.id.iv_1)).getDrawable()).getCreatedFromResId());
        advance(200);
        // After 8.1 s in all, the third page gives way to index 3.
        assertEquals(3, pager.getCurrentItem());
        assertFalse(guide.isFinishing());
        advance(8_000);
        // Page index 3 does not move on; its timeout closes the guide.
        assertTrue(guide.isFinishing());
    }
}

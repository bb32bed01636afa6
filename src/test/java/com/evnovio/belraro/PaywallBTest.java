/*
 * Runs the first-run paywall in an app whose SIM country is Sri Lanka, then checks the pager, one
 * page's demo sound and the close button. The application subclass sets the SIM country before the
 * app starts. Because of that, the launcher's first screen is the subscriptions activity holding
 * SubscriptionFragment2.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.subscription.SubscriptionFragment2;

import com.evnovio.belraro.gui.activities.main.MainActivity;
import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity;
import com.evnovio.belraro.gui.extended.ExtApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SIM country is read once, when the app starts: this class runs in an app with a Sri Lankan SIM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaywallBTest.SriLankaApp.class)
public class PaywallBTest {

    public static class SriLankaApp extends ExtApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate, because the application reads the country during its own
            // start.
            shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setSimCountryIso("lk");
            super.onCreate();
        }
    }

    @Test
    public void firstRunShowsPaywallBWhosePagerPagesAndWhoseCloseOpensMain() throws Exception {
        // The first screen is left as it is; on a first run with this SIM it is the subscriptions
        // activity.
        Activity offer = Launcher.start(activity -> { });
        assertTrue(offer instanceof SubscriptionsActivity);
        SubscriptionFragment2 paywall = (SubscriptionFragment2) ((FragmentActivity) offer).getSupportFragmentManager()
                .findFragmentById(R.id.container_fragment);

        ViewPager pager = offer.findViewById(R.id.pager);
        assertEquals(9, pager.getAdapter().getCount());
        // Next moves the pager from page 0 to 1, and the previous button appears.
        offer.findViewById(R.id.btn_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.btn_prev).getVisibility());
        // the second page with its title, and its demo sound
        View page = ((SubscriptionFragment2.SpotPagerAdapter) pager.getAdapter()).pages[1].getView();
        assertEquals(offer.getString(R.string.premium_page_2_title),
                ((TextView) page.findViewById(R.id.tv_premium_title)).getText().toString());
        // The play button on page two sets the fragment's selected sound to 1.
        page.findViewById(R.id.btn_play_pause).performClick();
        assertEquals(1, (int) paywall.selectedSound.getValue());

        // on the first run the close button shows after the countdown
        View close = offer.findViewById(R.id.btn_close);
        // The close button appears only when the countdown ends, so the test polls for it; closing
        // then starts the main screen.
        assertTrue(PurchaseOfferTest.await(() -> close.getVisibility() == View.VISIBLE));
        close.performClick();
        assertEquals(MainActivity.class.getName(), Launcher.awaitStartedActivity(5000).getComponent().getClassName());
    }
}

/*
 * Walks the purchase offer from both sides. A subscriber-only action without a subscription opens
 * the offer screen. A purchase the billing client holds for the month product is confirmed through
 * the validation server, stored as the active subscription, and unlocks that action. The server is
 * started once for the class. `await` pumps the main looper while background work finishes, and
 * the other tests in the package reuse it.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.billing.GoogleSubscriptionCatalog;
import app.billing.SubscriptionState;
import app.hearing.HearingTestActivity;
import app.permission.ui.LocalizedActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StoreProducts;
import com.evnovio.belraro.gui.activities.main.MainActivity;
import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity;
import com.evnovio.belraro.models.billing.Subscription;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import validationserver.ValidationServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOfferTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test in the class, because the purchase test waits for the
        // server to confirm the store's purchase.
        ValidationServerStandIn.start();
    }

    /** Runs the main looper until condition holds, for up to five seconds. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 10 ms make up the five seconds. Each round idles the main looper so that
        // callbacks posted from other threads run. The condition is read once more after the loop,
        // so the return value reflects the final state even when the limit is reached.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            Launcher.idle();
        }
        return condition.call();
    }

    @Test
    public void gatedActionWithoutSubscriptionOpensPurchaseOffer() throws Exception {
        // Marking the first run as done keeps the start from showing the offer, so the start ends
        // on the main screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Shared Preference First Run App", false).apply();
        Activity main = Launcher.start(Launcher::closeBanner);
        assertTrue(main instanceof MainActivity);

        // new test on the hearing-aid tab needs a subscription
        main.findViewById(R.id.iv_new_test).performClick();

        // The offer is started after the click's handling completes, so `awaitStartedActivity`
        // waits up to 5000 ms for the next started intent.
        assertEquals(SubscriptionsActivity.class.getName(),
                Launcher.awaitStartedActivity(5000).getComponent().getClassName());
    }

    @Test
    public void purchaseHeldByTheStoreIsConfirmedAndUnlocksTheSubscriberActions() throws Exception {
        String month = GoogleSubscriptionCatalog.monthId;
        // The month product is granted before the app starts, so the buy click finds a purchase
        // already held by the store.
        BillingClient.grantPurchase(month);
        // the first run opens the offer, priced by the store
        Activity offer = Launcher.start(activity -> { });
        assertTrue(offer instanceof SubscriptionsActivity);
        // The price line is formatted from the price the store reports for the month product, so
        // the text must match the formatted resource exactly.
        assertEquals(offer.getString(R.string.subscriptions_price_per_month_2, StoreProducts.price(month)),
                ((TextView) offer.findViewById(R.id.tv_then_price)).getText().toString());

        offer.findViewById(R.id.btn_1_month_buy).performClick();
        // The progress dialog is shown as soon as the buy button is clicked, before the server
        // answers.
        assertTrue(((LocalizedActivity) offer).progressDialog != null);

        // the server confirms the store's purchase: the active subscription is stored and the offer closes
        Intent next = Launcher.awaitStartedActivity(5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(offer.isFinishing());
        // The confirmed purchase is read back from the subscription live data, not from
        // preferences.
        Subscription bought = SubscriptionState.INSTANCE.getSubscriptionLiveData().getValue();
        assertEquals(month, bought.getId());
        assertEquals(Subscription.OK, bought.getState());

        // The main screen is built from the intent the offer started. With the subscription now
        // stored, the same button opens the hearing test instead of the offer.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.iv_new_test).performClick();
        assertEquals(HearingTestActivity.class.getName(),
                Launcher.awaitStartedActivity(5000).getComponent().getClassName());
    }
}

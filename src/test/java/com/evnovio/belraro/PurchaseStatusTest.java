/*
 * Checks the status screen behind the settings subscription row. Without a subscription it shows
 * the missing-subscription title and lists four store products. Clicking a product starts a
 * purchase whose progress dialog goes away when the purchase is not paid. Products load
 * asynchronously, so the list and the dialog are polled through `PurchaseOfferTest.await`.
 */
package com.evnovio.belraro;

import static com.evnovio.belraro.SettingsTabTest.idle;
import static com.evnovio.belraro.SettingsTabTest.openSettingsTab;
import static com.evnovio.belraro.SettingsTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import app.permission.ui.LocalizedActivity;
import app.subscription2.PurchaseActivity;

import com.evnovio.belraro.gui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStatusTest {

    @Test
    public void subscriptionRowShowsStatusAndProductsAndAnUnpaidPurchaseEndsItsProgress() throws Exception {
        MainActivity main = openSettingsTab();
        main.findViewById(R.id.layout_subscription).performClick();
        idle();
        // The row click only records an intent; the status activity is built from it.
        LocalizedActivity status = Robolectric.buildActivity(PurchaseActivity.class, started()).setup().get();

        assertEquals(status.getString(R.string.title_subscription_missing),
                ((TextView) status.findViewById(R.id.tv_sub_title)).getText().toString());
        ListView list = status.findViewById(R.id.lv_subs);
        // outside Sri Lanka: week, month, 6 months and year; not the 3 months, the month without
        // trial and the three weekly feature offers
        assertTrue(PurchaseOfferTest.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));

        // `populateItems` makes the list create its row views, so `performItemClick` has a view at
        // position 0.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        assertNotNull(status.progressDialog);
        // The dialog field is cleared when the purchase flow ends, and `await` polls for that.
        assertTrue(PurchaseOfferTest.await(() -> status.progressDialog == null));
    }
}

/*
 * Walks from the main screen's top menu to the options screen, then checks its product list and a
 * purchase attempt. The first-run flag is stored as false so the launcher lands on the main
 * screen, and its banner is closed.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.GoogleSubscriptionCatalog;
import app.permission.ui.LocalizedActivity;

import com.evnovio.belraro.gui.activities.options.OptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionsScreenTest {

    @Test
    public void optionsListProductsAndAnUnpaidPurchaseEndsItsProgress() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Shared Preference First Run App", false).apply();
        Activity main = Launcher.start(Launcher::closeBanner);
        main.findViewById(R.id.menu_top).performClick();
        // The launcher helper waits up to five seconds for the activity the menu started and
        // returns its intent, which is then built into the options screen.
        Intent intent = Launcher.awaitStartedActivity(5000);
        assertEquals(OptionsActivity.class.getName(), intent.getComponent().getClassName());
        LocalizedActivity options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();

        RecyclerView list = options.findViewById(R.id.rv_subs);
        // every product of the catalogue but the month-without-trial one
        assertTrue(PurchaseOfferTest.await(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == GoogleSubscriptionCatalog.allIds.size() - 1));

        // A RecyclerView has no view holders until it is laid out, so it is measured and laid out
        // at 1080 × 1920 before its first row is tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a product opens the progress dialog that the screen keeps in this field.
        assertNotNull(options.progressDialog);
        // the billing stand-in answers unpaid: the purchase ends without one, and the progress closes
        assertTrue(PurchaseOfferTest.await(() -> options.progressDialog == null));
    }
}

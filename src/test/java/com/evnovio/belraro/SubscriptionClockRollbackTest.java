/*
 * Checks that a saved subscription whose checkpoint time lies ahead of the clock at start-up loads
 * as NEED_SYNC. RolledBackApp writes the record before the real application starts, so the app
 * reads it while it starts.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;

import app.billing.SubscriptionState;

import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.billing.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SubscriptionClockRollbackTest.RolledBackApp.class)
public class SubscriptionClockRollbackTest {

    /** The real application, started after the clock went back behind the saved checkpoint. */
    public static class RolledBackApp extends ExtApplication {
        @Override
        public void onCreate() {
            // The checkpoint is one hour ahead of now and the expiry two hours ahead, so the
            // record has not expired; only the rolled-back clock sets it apart.
            long future = System.currentTimeMillis() + 3_600_000;
            SubscriptionExpiryTest.save(this, Subscription.OK, future, future + 3_600_000);
            // The record is written before super.onCreate so the application's own start-up reads
            // it.
            super.onCreate();
        }
    }

    @Test
    public void clockSetBackNeedsSync() {
        assertEquals(Subscription.NEED_SYNC, SubscriptionState.INSTANCE.getSubscriptionLiveData().getValue().getState());
    }
}

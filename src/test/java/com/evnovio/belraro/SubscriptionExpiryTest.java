package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.billing.SubscriptionState;

import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.billing.Subscription;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The saved subscription is checked once, when the app starts: each case runs in its own app
 * (surefire gives every test class its own JVM).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SubscriptionExpiryTest.ExpiredApp.class)
public class SubscriptionExpiryTest {

    /** The real application, started with a saved subscription whose expiry has passed. */
    public static class ExpiredApp extends ExtApplication {
        @Override
        public void onCreate() {
            save(this, Subscription.OK, System.currentTimeMillis() - 60_000, System.currentTimeMillis() - 1000);
            super.onCreate();
        }
    }

    static void save(Context context, int state, long currentTime, long expireTime) {
        Subscription subscription = new Subscription();
        subscription.setState(state);
        subscription.setCurrentTime(currentTime);
        subscription.setExpireTime(expireTime);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("Shared Preference SubscriptionFromServer", new Gson().toJson(subscription)).commit();
    }

    @Test
    public void expiredSubscriptionLoadsAsNone() {
        assertEquals(Subscription.NONE, SubscriptionState.INSTANCE.getSubscriptionLiveData().getValue().getState());
    }
}

/*
 * Tests SubscriptionState.checkAccess on one plain activity across three states. OK grants access
 * and starts nothing. NONE refuses access and starts SubscriptionsActivity with the value passed
 * in. NEED_SYNC refuses access and shows a dialog with the need-sync message. setState swaps the
 * shared live data value directly, so each step sees only the state it set.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import app.billing.SubscriptionState;

import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity;
import com.evnovio.belraro.models.billing.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionGateTest {

    /**
     * Only the state is set; every other field of the subscription keeps its default.
     */
    private static void setState(int state) {
        Subscription subscription = new Subscription();
        subscription.setState(state);
        // The value is set on the shared singleton's live data, the same one that checkAccess
        // reads.
        SubscriptionState.INSTANCE.getSubscriptionLiveData().setValue(subscription);
    }

    @Test
    public void checkAccessLetsSubscribersInAndSendsOthersToTheOfferOrToSync() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        setState(Subscription.OK);
        assertTrue(SubscriptionState.INSTANCE.checkAccess(5, activity));
        // getNextStartedActivity takes the intent off the shadow's queue, so null here means
        // nothing was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        setState(Subscription.NONE);
        assertFalse(SubscriptionState.INSTANCE.checkAccess(5, activity));
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionsActivity.class.getName(), offer.getComponent().getClassName());
        // The 5 given to checkAccess travels as the "key subscription start from" extra; the
        // default of -1 would show that the extra is missing.
        assertEquals(5, offer.getIntExtra("key subscription start from", -1));

        setState(Subscription.NEED_SYNC);
        assertFalse(SubscriptionState.INSTANCE.checkAccess(5, activity));
        // In the NEED_SYNC case, a dialog is expected in place of a started activity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ad_message_subscription_need_sync),
                shadowOf(dialog).getMessage().toString());
    }
}

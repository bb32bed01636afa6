/*
 * Robolectric test of the carrier subscription flow opened from the settings tab.
 * CarrierBillingStandIn is started once for the class: it records the fields of each request and
 * hands out the PIN it sent. requestFor opens the carrier screen from the intent the settings row
 * started, enters a phone number, and waits for the PIN step. The test then checks the stored
 * number, that a wrong PIN keeps the PIN step, that the right PIN leads to the buy step, and that
 * buying meets a "Payment Required" toast while the subscription stays NONE. TextlessToast lets
 * the app's toast calls with null text return a plain Toast.
 */
package com.evnovio.belraro;

import static com.evnovio.belraro.PurchaseOfferTest.await;
import static com.evnovio.belraro.SettingsTabTest.idle;
import static com.evnovio.belraro.SettingsTabTest.openSettingsTab;
import static com.evnovio.belraro.SettingsTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import app.billing.SubscriptionState;
import app.permission.ui.LocalizedActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import app.synotia.BuyFragment;
import app.synotia.SynotiaActivity;
import app.synotia.WhiteListRequestFragment;
import app.synotia.WhiteListSubmitFragment;
import carrierserver.CarrierBillingStandIn;
import com.evnovio.belraro.models.billing.Subscription;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarrierSubscriptionTest.TextlessToast.class)
public class CarrierSubscriptionTest {

    /** A toast without text shows nothing on a device (the system drops it); the host's toast would throw. */
    @Implements(Toast.class)
    public static class TextlessToast extends ShadowToast {
        /**
         * A null text returns a bare Toast; any other text goes to ShadowToast.makeText, which the
         * latest-toast check in the test reads.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            return text == null ? new Toast(context) : ShadowToast.makeText(context, text, duration);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the class, before any test sends a request.
        CarrierBillingStandIn.start();
    }

    private static Fragment shown(FragmentActivity activity) {
        // The shown step is whatever fragment sits in the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    private static FragmentActivity requestFor(String phone) throws Exception {
        openSettingsTab().findViewById(R.id.layout_carrier).performClick();
        idle();
        // The carrier screen is built from the intent the settings row recorded, since Robolectric
        // does not launch it.
        FragmentActivity carrier = Robolectric.buildActivity(SynotiaActivity.class, started()).setup().get();
        assertTrue(shown(carrier) instanceof WhiteListRequestFragment);
        ((EditText) carrier.findViewById(R.id.et_enter_telephone)).setText(phone);
        carrier.findViewById(R.id.btn_registration).performClick();
        // The answer to the phone request comes back asynchronously, so the step change is
        // awaited.
        assertTrue(await(() -> shown(carrier) instanceof WhiteListSubmitFragment));
        return carrier;
    }

    @Test
    public void phoneThenPinThenBuyMeetsTheUnpaidAnswer() throws Exception {
        FragmentActivity carrier = requestFor("771234567");
        assertEquals("SERVICE_ID_PLACEHOLDER", CarrierBillingStandIn.request("/v1/users/subscription-phone").get("serviceId"));
        // The app stores the typed number with 94 in front of it.
        assertEquals("94771234567", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("Shared Preference Phone Number", null));

        // a wrong PIN keeps the PIN step
        String pin = CarrierBillingStandIn.sentPin("94771234567");
        ((EditText) carrier.findViewById(R.id.et_enter_pin)).setText(pin.equals("0000") ? "0001" : "0000");
        carrier.findViewById(R.id.btn_submit).performClick();
        // Both the recorded request and the closed progress dialog are awaited. Otherwise the step
        // check below could run before the answer was handled.
        assertTrue(await(() -> CarrierBillingStandIn.request("/v1/users/subscription-pin") != null
                && ((LocalizedActivity) carrier).progressDialog == null));
        assertTrue(shown(carrier) instanceof WhiteListSubmitFragment);

        ((EditText) carrier.findViewById(R.id.et_enter_pin)).setText(pin);
        carrier.findViewById(R.id.btn_submit).performClick();
        // accepted PIN, then the status check: not subscribed, so the buy step
        assertTrue(await(() -> shown(carrier) instanceof BuyFragment));
        assertEquals("94771234567", ((TextView) carrier.findViewById(R.id.tv_number)).getText().toString());

        carrier.findViewById(R.id.btn_buy).performClick();
        // The unpaid answer surfaces as this toast text.
        assertTrue(await(() -> "Payment Required".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("APP_ID_PLACEHOLDER", CarrierBillingStandIn.request("/v1/users/subscription-buy").get("appId"));
        assertEquals("SERVICE_ID_PLACEHOLDER", CarrierBillingStandIn.request("/v1/users/subscription-buy").get("serviceId"));
        // After the unpaid answer the screen stays open and the subscription state stays NONE.
        assertFalse(carrier.isFinishing());
        assertEquals(Subscription.NONE, SubscriptionState.INSTANCE.getSubscriptionLiveData().getValue().getState());
    }
}

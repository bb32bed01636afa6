/*
 * Robolectric tests of the account screen, with ValidationServerStandIn started once to receive
 * user data. Sign-in is driven by taking the sign-in intent the screen started for a result,
 * signing an account in through FirebaseAuth.signIn, and delivering RESULT_OK back to the screen.
 * The first test checks that the screen shows the name and email and that the server gets the
 * name, email, phone and app field under AppUtils.getAppUid(). It then signs out with the same
 * button. The second test delivers a cancelled result and checks that the screen stays signed out
 * and that nothing reaches the server.
 */
package com.evnovio.belraro;

import static com.evnovio.belraro.PurchaseOfferTest.await;
import static com.evnovio.belraro.SettingsTabTest.idle;
import static com.evnovio.belraro.SettingsTabTest.openSettingsTab;
import static com.evnovio.belraro.SettingsTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.brararen.AppUtils;
import app.permission.ui.LocalizedActivity;
import app.ui.googleauth.GoogleAuthActivity;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import validationserver.ValidationServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GoogleAccountTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ValidationServerStandIn.start();
    }

    private static String text(Activity activity, int id) {
        // This returns the shown text of the TextView with the given id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signedInAccountIsShownAndItsDataReachesTheServerThenSignsOut() throws Exception {
        openSettingsTab().findViewById(R.id.layout_account).performClick();
        idle();
        // The account screen is built from the intent the settings row recorded.
        Activity account = Robolectric.buildActivity(GoogleAuthActivity.class, started()).setup().get();
        assertEquals(account.getString(R.string.tv_account_title), text(account, R.id.tv_title));
        assertEquals(account.getString(R.string.tv_sign_in), text(account, R.id.btn_sign));

        // sign in: the sign-in screen answers with an account the test signs in
        account.findViewById(R.id.btn_sign).performClick();
        // This is the intent the sign-in button started for a result; it is handed back in
        // receiveResult.
        Intent signIn = shadowOf(account).getNextStartedActivityForResult().intent;
        // The account is signed in before the result is delivered, so the screen finds it while
        // handling RESULT_OK.
        FirebaseAuth.signIn("Ann Example", "ann@example.com", "+15550100");
        shadowOf(account).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertEquals("Ann Example", text(account, R.id.tv_name_value));
        assertEquals("ann@example.com", text(account, R.id.tv_email_value));
        assertEquals(account.getString(R.string.tv_sign_out), text(account, R.id.btn_sign));

        // The user data is sent off the main thread, so its arrival at the server is awaited.
        assertTrue(await(() -> ValidationServerStandIn.user(AppUtils.getAppUid()) != null));
        Map<String, String> sent = ValidationServerStandIn.user(AppUtils.getAppUid());
        assertEquals("Ann Example", sent.get("name"));
        assertEquals("ann@example.com", sent.get("email"));
        assertEquals("+15550100", sent.get("phone"));
        assertEquals("2", sent.get("app"));
        // The progress dialog is cleared only after the server's answer is handled.
        assertTrue(await(() -> ((LocalizedActivity) account).progressDialog == null));

        // The button now reads sign out, so this second click signs out. It clears the current
        // user and empties the shown name.
        account.findViewById(R.id.btn_sign).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", text(account, R.id.tv_name_value));
        assertEquals(account.getString(R.string.tv_sign_in), text(account, R.id.btn_sign));
    }

    @Test
    public void cancelledSignInLeavesTheAccountSignedOut() throws Exception {
        // Built without the settings path, since only the sign-in result matters here.
        Activity account = Robolectric.buildActivity(GoogleAuthActivity.class).setup().get();
        account.findViewById(R.id.btn_sign).performClick();
        Intent signIn = shadowOf(account).getNextStartedActivityForResult().intent;
        // A cancelled result comes with no data intent.
        shadowOf(account).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(account.getString(R.string.tv_sign_in), text(account, R.id.btn_sign));
        // No user data reaches the server for this app id.
        assertNull(ValidationServerStandIn.user(AppUtils.getAppUid()));
        account.findViewById(R.id.btn_close).performClick();
        assertTrue(account.isFinishing());
    }
}

/*
 * Robolectric tests of the invite-code screen opened from the settings tab, covering typed codes,
 * a scanned barcode, a refused camera permission and the audio previews on the special-offer
 * paywall. Server answers arrive asynchronously, so the tests poll with await and
 * Launcher.awaitStartedActivity instead of relying on idle(). Before any test, the class registers
 * "SPRING" as a special code once. A matching code opens SubscriptionsSpecialActivity without an
 * activation request, while any other code is sent to the server and refused. assertRefused checks
 * the dialog and the code stored under the user's record to prove which string the server
 * received.
 */
package com.evnovio.belraro;

import static com.evnovio.belraro.PurchaseOfferTest.await;
import static com.evnovio.belraro.SettingsTabTest.idle;
import static com.evnovio.belraro.SettingsTabTest.openSettingsTab;
import static com.evnovio.belraro.SettingsTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import app.barcode.BarcodeGraphic;
import app.brararen.AppUtils;
import app.client.common.gui.activities.barcode.camera.CameraSource;
import app.dialog.SendCodeActivity;
import app.subscription.SubscriptionFragment;

import com.evnovio.belraro.gui.activities.barcodeReader.BarcodeCaptureActivity;
import com.evnovio.belraro.gui.activities.barcodeReader.camera.CameraSourcePreview;
import com.evnovio.belraro.gui.activities.barcodeReader.camera.GraphicOverlay;
import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsSpecialActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

import validationserver.ValidationServerStandIn;
import android.media.MediaPlayer;
import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import org.robolectric.shadows.ShadowMediaPlayer;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InviteCodeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ValidationServerStandIn.start();
        ValidationServerStandIn.addSpecialCode("SPRING");
    }

    private static Activity openInviteCode() throws Exception {
        // The invite-code row in the settings tab is expected to start SendCodeActivity, whose
        // title confirms it opened in invite mode.
        openSettingsTab().findViewById(R.id.layout_invite_code).performClick();
        idle();
        Intent intent = started();
        assertEquals(SendCodeActivity.class.getName(), intent.getComponent().getClassName());
        Activity sendCode = Robolectric.buildActivity(SendCodeActivity.class, intent).setup().get();
        assertEquals(sendCode.getString(R.string.toolbar_title_invite_code),
                ((TextView) sendCode.findViewById(R.id.tv_title)).getText().toString());
        return sendCode;
    }

    private static void send(Activity sendCode, String code) {
        ((EditText) sendCode.findViewById(R.id.et_code)).setText(code);
        // No idle here: the server reply arrives later, so callers wait with await or
        // awaitStartedActivity.
        sendCode.findViewById(R.id.btn_send_code).performClick();
    }

    /** The refusal dialog, once it shows; the server was asked to activate code. */
    private static void assertRefused(Activity sendCode, String code) throws Exception {
        // Polls until the latest dialog is the androidx AlertDialog, since the refusal comes after
        // an asynchronous server reply.
        assertTrue(await(() -> ShadowAlertDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(sendCode.getString(R.string.toast_message_code_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The "code" stored under this app's user is the exact string sent, including its case.
        assertEquals(code, ValidationServerStandIn.user(AppUtils.getAppUid()).get("code"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void specialCodeTypedInAnyCaseOpensTheSpecialOffer() throws Exception {
        Activity sendCode = openInviteCode();
        // Lower-case "spring" still matches the registered "SPRING".
        send(sendCode, "spring");

        Intent next = Launcher.awaitStartedActivity(5000);
        assertEquals(SubscriptionsSpecialActivity.class.getName(), next.getComponent().getClassName());
        // the special path asks for no activation
        assertNull(ValidationServerStandIn.user(AppUtils.getAppUid()));
        Activity offer = Robolectric.buildActivity(SubscriptionsSpecialActivity.class, next).setup().get();
        idle();
        assertTrue(((androidx.fragment.app.FragmentActivity) offer).getSupportFragmentManager()
                .findFragmentById(R.id.container_fragment) instanceof SubscriptionFragment);
        offer.findViewById(R.id.btn_close_buy).performClick();
        assertTrue(offer.isFinishing());
        // Closing the offer starts no other screen.
        assertNull(started());
    }

    @Test
    public void otherCodeGetsTheServersRefusal() throws Exception {
        Activity sendCode = openInviteCode();
        send(sendCode, "nope42");
        // Typed "nope42" reaches the server as "NOPE42", so typed codes are sent upper-cased.
        assertRefused(sendCode, "NOPE42");
        assertNull(started());
    }

    @Test
    public void scannedBarcodeIsBoxedReturnedAndSentAsTyped() throws Exception {
        // Grants the camera permission and registers one back-facing camera at index 0 so the
        // scanner can open it.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity sendCode = openInviteCode();
        sendCode.findViewById(R.id.btn_barcode).performClick();
        Intent scan = shadowOf(sendCode).getNextStartedActivityForResult().intent;
        BarcodeCaptureActivity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup().get();

        // the preview's surface comes up: the camera starts and its frames go to the detector
        CameraSourcePreview preview = capture.findViewById(R.id.preview);
        SurfaceHolder holder = ((SurfaceView) preview.getChildAt(0)).getHolder();
        // Robolectric does not bring up the surface itself, so the fake holder's callbacks are
        // fired by hand.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) preview.getChildAt(0)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Barcode barcode = new Barcode(Barcode.QR_CODE, "spring", "spring", Barcode.TEXT,
                new Point[] {new Point(10, 20), new Point(50, 20), new Point(50, 60), new Point(10, 60)});
        // Queues the barcode for the detector; the 16-byte preview frame on the next line then
        // triggers detection.
        BarcodeDetector.showToCamera(barcode);
        shadowOf(camera(capture)).invokePreviewCallback(new byte[16]);

        GraphicOverlay<BarcodeGraphic> overlay = capture.findViewById(R.id.graphicOverlay);
        // The overlay draws one box, and the activity finishes with SUCCESS and the barcode in its
        // "Barcode" extra.
        assertTrue(await(() -> overlay.getGraphics().size() == 1));
        assertEquals("spring", overlay.getGraphics().get(0).barcode.displayValue);
        assertTrue(await(capture::isFinishing));
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("spring", result.<Barcode>getParcelableExtra("Barcode").displayValue);

        // the scanned value goes to the server as read, not upper-cased: not special, refused
        shadowOf(sendCode).receiveResult(scan, CommonStatusCodes.SUCCESS, result);
        assertRefused(sendCode, "spring");
    }

    private static Camera camera(BarcodeCaptureActivity capture) throws Exception {
        // Reads the private cameraSource of the activity and then that source's private camera, to
        // reach the Camera whose preview callback is invoked.
        Field source = BarcodeCaptureActivity.class.getDeclaredField("cameraSource");
        source.setAccessible(true);
        Field camera = CameraSource.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(source.get(capture));
    }

    @Test
    public void cameraDeniedForGoodShowsTheRationaleWithSettingsAndCancel() throws Exception {
        Activity sendCode = openInviteCode();
        sendCode.findViewById(R.id.btn_barcode).performClick();
        Intent scan = shadowOf(sendCode).getNextStartedActivityForResult().intent;
        BarcodeCaptureActivity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
        // Drains the started-for-result queue so the next read returns only the settings intent
        // that the rationale opens.
        while (shadowOf(capture).getNextStartedActivityForResult() != null) {
            // the scanner and the permission request so far
        }
        // A CAMERA denial makes the activity show the permissions rationale.
        capture.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});

        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(capture.getString(R.string.ad_title_permissions_bold), shadowOf(rationale).getTitle().toString());
        // The positive button opens this package's app-details settings and keeps the scanner
        // open.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + capture.getPackageName(), settings.getDataString());
        assertFalse(capture.isFinishing());

        // After a second denial, the negative button finishes the scanner.
        capture.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(capture.isFinishing());
    }

    @Test
    public void specialOfferPreviewReleasesThePlayerItReplaces() throws Exception {
        send(openInviteCode(), "spring");
        Intent next = Launcher.awaitStartedActivity(5000);
        Activity offer = Robolectric.buildActivity(SubscriptionsSpecialActivity.class, next).setup().get();
        idle();
        SubscriptionFragment paywall = (SubscriptionFragment) ((androidx.fragment.app.FragmentActivity) offer)
                .getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        SubscriptionFragment.SubscriptionPagerAdapter pages =
                (SubscriptionFragment.SubscriptionPagerAdapter) ((ViewPager) offer.findViewById(R.id.pager)).getAdapter();

        // Starts the first page's preview; paywall.player holds the player that is now playing.
        pages.fragments[0].requireView().findViewById(R.id.btn_play_pause).performClick();
        MediaPlayer first = paywall.player;
        assertTrue(first.isPlaying());
        // another page's preview while the first one plays
        pages.fragments[1].requireView().findViewById(R.id.btn_play_pause).performClick();
        // Starting another page's preview releases the first player, which leaves it in the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // the preview plays to its end (each source is a one-second clip) and is tapped again
        MediaPlayer second = paywall.player;
        // Two seconds let the one-second clip finish, which clears selectedSound to null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(paywall.selectedSound.getValue());
        pages.fragments[1].requireView().findViewById(R.id.btn_play_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        // Tapping again after the end releases the finished player and plays anew, with
        // selectedSound set to 1, the page tapped.
        assertEquals(1, (int) paywall.selectedSound.getValue());
    }
}

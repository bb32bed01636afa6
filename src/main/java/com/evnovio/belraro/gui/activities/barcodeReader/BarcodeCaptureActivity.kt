package com.evnovio.belraro.gui.activities.barcodeReader

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Camera
import android.media.MediaActionSound
import android.os.Bundle
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.barcode.BarcodeGraphic
import app.client.common.gui.activities.barcode.BarcodeGraphicTracker
import app.barcode.BarcodeTrackerFactory
import app.barcode.PermissionRationaleDialog
import app.client.common.gui.activities.barcode.camera.CameraSource
import app.permission.ui.ToolbarActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.activities.barcodeReader.camera.CameraSourcePreview
import com.evnovio.belraro.gui.activities.barcodeReader.camera.GraphicOverlay
import app.dialog2.AlertDialogBuilder
import java.io.IOException

/**
 * Detects barcodes with the rear facing camera and returns the first one found as the
 * activity result.
 */
class BarcodeCaptureActivity : ToolbarActivity() {

    private lateinit var preview: CameraSourcePreview
    private lateinit var graphicOverlay: GraphicOverlay<BarcodeGraphic>

    /**
     * Initializes the UI and creates the detector pipeline.
     */
    public override fun onCreate(icicle: Bundle?) {
        setContentView(R.layout.activity_barcode_capture)
        super.onCreate(icicle)
        preview = findViewById(R.id.preview)
        graphicOverlay = findViewById(R.id.graphicOverlay)

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        val rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource()
        } else {
            requestCameraPermission()
        }

        configureToolbar(true, false, false)
        setTitleRes(R.string.activity_title_barcode)
        closeButton.setOnClickListener {
            finish()
        }
    }

    /**
     * Restarts the camera.
     */
    override fun onResume() {
        super.onResume()

        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    override fun onPause() {
        super.onPause()
        // Stops the preview while paused, and onResume starts it again with the same camera
        // source.
        preview.stop()
    }

    /**
     * Releases the resources associated with the camera source, the associated detectors, and the
     * rest of the processing pipeline.
     */
    override fun onDestroy() {
        super.onDestroy()
        // release frees the camera source and detector for good, so it belongs in onDestroy rather
        // than onPause.
        preview.release()
    }

    // Whether a rationale could be shown at the time the permission was requested.
    private var shouldShowRationale = false;

    private val gmsRequestCode = 9001
    private val permissionRequestCode = 2
    /**
     * Request code for the settings screen; onActivityResult rechecks the permission only for this
     * code.
     */
    @JvmField val settingsRequestCode = 1786

    private fun requestCameraPermission() {

        val permissions = arrayOf(Manifest.permission.CAMERA)

        // This is read before the request because the answer changes once the user responds, and
        // onRequestPermissionsResult compares both values.
        shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)

        // Camera permission has not been granted yet. Request it directly.
        ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != permissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createCameraSource()
            return
        }

        // No rationale could be shown either before or after the request, so the system denied
        // without asking the user, and the dialog is shown instead of finishing. A first plain
        // denial makes the rationale available and just finishes.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) &&
                !shouldShowRationale) {

            AlertDialogBuilder(this).also { PermissionRationaleDialog(this).invoke(it) }.builder.show()
        } else {
            finish()
        }
    }

    //==============================================================================================
    // Camera Source Preview
    //==============================================================================================

    private var cameraSource: CameraSource? = null

    /**
     * Creates the barcode detector and the camera source feeding it.
     */
    private fun createCameraSource() {
        val barcodeDetector = BarcodeDetector.Builder(applicationContext)
                .build()

        val barcodeFactory = BarcodeTrackerFactory(graphicOverlay, object : BarcodeGraphicTracker.BarcodeDetectedListener {
            override fun onBarcodeDetected(barcode: Barcode) {

                // This runs off the calling thread because of the 800 ms sleep, which lets the
                // shutter sound play before the activity closes.
                Thread {
                    val sound = MediaActionSound()
                    sound.play(MediaActionSound.SHUTTER_CLICK);

                    preview.stop()
                    try {
                        Thread.sleep(800)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    // The shutter sound has played by now, so its player is freed.
                    sound.release()
                    val data = Intent()
                    data.putExtra(BarcodeObject, barcode)
                    // Callers should compare the result code with CommonStatusCodes.SUCCESS and
                    // read the barcode from the BarcodeObject extra.
                    setResult(CommonStatusCodes.SUCCESS, data)
                    preview.stop()
                    finish()
                }.start()
            }
        })

        barcodeDetector.setProcessor(MultiProcessor.Builder<Barcode>(barcodeFactory).build())

        if (!barcodeDetector.isOperational) {
            // Note: The first time that an app using a Vision API is installed on a
            // device, GMS will download a native libraries to the device in order to do detection.
            // Usually this completes before the app is run for the first time.  But if that
            // download has not yet completed, then the above call will not detect any barcodes.
            //
            // isOperational() can be used to check if the required native libraries are currently
            // available.  The detectors will automatically become operational once the library
            // downloads complete on device.

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            val lowStorageFilter = IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)
            // With a null receiver, registerReceiver only returns the current sticky low-storage
            // broadcast, so a non-null result means storage is low now.
            val hasLowStorage = registerReceiver(null, lowStorageFilter) != null

            if (hasLowStorage) {
                val toast = Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        // Creates the rear camera source.
        cameraSource = CameraSource.Builder(applicationContext, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .build()
    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    @Throws(SecurityException::class)
    private fun startCameraSource() {

        // check that the device has play services available.
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                applicationContext)
        // A failed check only shows the error dialog, and the camera start below is still
        // attempted.
        if (code != ConnectionResult.SUCCESS) {
            val dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, gmsRequestCode)
            dlg?.show()
        }

        // This is null until the camera permission is granted, and again once a failed start has
        // released it. A grant from the dialog or the settings screen creates the source, and the
        // next onResume starts it.
        if (cameraSource != null) {
            try {
                preview.setGraphicOverlay(graphicOverlay)
                preview.start(cameraSource!!)
            } catch (e: IOException) {
                cameraSource?.release()
                cameraSource = null
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return from the settings screen, finish if the camera is still denied, or else build
        // the source for onResume to start.
        if (requestCode == settingsRequestCode) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                finish()
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                createCameraSource()
            }
        }
    }

    companion object {
        // constants used to pass extra data in the intent
        const val BarcodeObject = "Barcode"
    }
}

/*
 * Creates one tracker for each new barcode the vision MultiProcessor reports. Each tracker gets
 * its own fresh BarcodeGraphic, but all of them share the same overlay and detection listener.
 */
package app.barcode;

import com.evnovio.belraro.gui.activities.barcodeReader.camera.GraphicOverlay;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import app.client.common.gui.activities.barcode.BarcodeGraphicTracker;

/**
 * Factory for creating a tracker and associated graphic to be associated with a new barcode.
 */
public final class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    public final GraphicOverlay<BarcodeGraphic> overlay;
    public final BarcodeGraphicTracker.BarcodeDetectedListener listener;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay,
                                 BarcodeGraphicTracker.BarcodeDetectedListener barcodeUpdateListener) {
        overlay = graphicOverlay;
        listener = barcodeUpdateListener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcodeObj) {
        // The incoming barcode is not passed on, and a new graphic is built on every call, so no
        // two trackers draw with the same graphic.
        return new BarcodeGraphicTracker(overlay, new BarcodeGraphic(overlay), listener);
    }
}

package app.client.common.gui.activities.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import com.evnovio.belraro.gui.activities.barcodeReader.camera.GraphicOverlay;

import app.barcode.BarcodeGraphic;

/**
 * Follows one barcode over the frames: a new one is reported to the listener, its graphic is on
 * the overlay while it is in view and leaves it when the barcode is missing or gone.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {

    public interface BarcodeDetectedListener {
        void onBarcodeDetected(Barcode barcode);
    }

    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final BarcodeGraphic graphic;
    private final BarcodeDetectedListener listener;

    public BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic,
                                 BarcodeDetectedListener listener) {
        this.overlay = overlay;
        this.graphic = graphic;
        this.listener = listener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        if (listener != null) {
            listener.onBarcodeDetected(item);
        }
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        graphic.barcode = item;
        synchronized (overlay.lock) {
            overlay.graphics.add(graphic);
        }
        overlay.postInvalidate();
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        remove();
    }

    @Override
    public void onDone() {
        remove();
    }

    private void remove() {
        synchronized (overlay.lock) {
            overlay.graphics.remove(graphic);
        }
        overlay.postInvalidate();
    }
}

package app.barcode;

import com.evnovio.belraro.gui.activities.barcodeReader.camera.GraphicOverlay;

import c.e.a.d.s.c_2;

/**
 * Factory for creating a tracker and associated graphic to be associated with a new barcode.
 */
public final class BarcodeTrackerFactory implements c_2.a {

    public final GraphicOverlay<BarcodeGraphic> overlay;
    public final BarcodeGraphicTracker.BarcodeUpdateListener listener;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay,
                                 BarcodeGraphicTracker.BarcodeUpdateListener barcodeUpdateListener) {
        overlay = graphicOverlay;
        listener = barcodeUpdateListener;
    }

    /**
     * Each call makes a new BarcodeGraphic, so every tracked barcode gets its own graphic while
     * sharing one overlay and listener. The argument is not used.
     */
    @Override
    public c.e.a.d.s.d a(Object barcodeObj) {
        return new BarcodeGraphicTracker(overlay, new BarcodeGraphic(overlay), listener);
    }
}

/*
 * Stand-in for Mobile Vision's BarcodeDetector (see Frame). It reads no image: a frame holds no
 * barcode, except those a test's own call to showToCamera puts in front of the camera, which the
 * next frame of the wanted formats finds (keyed by their raw value).
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.List;

public final class BarcodeDetector extends Detector<Barcode> {

    /** Barcodes in front of the camera; filled only by showToCamera. */
    private static final List<Barcode> inView = new ArrayList<>();

    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    /** For tests only: the next frame a detector gets shows these barcodes. */
    public static void showToCamera(Barcode... barcodes) {
        synchronized (inView) {
            for (Barcode barcode : barcodes) {
                inView.add(barcode);
            }
        }
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        SparseArray<Barcode> found = new SparseArray<>();
        synchronized (inView) {
            for (Barcode barcode : inView) {
                if (formats == Barcode.ALL_FORMATS || (formats & barcode.format) != 0) {
                    found.put(barcode.rawValue.hashCode(), barcode);
                }
            }
            inView.clear();
        }
        return found;
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}

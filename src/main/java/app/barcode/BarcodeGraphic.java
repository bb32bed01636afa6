/*
 * Draws a stroked blue rectangle around one detected barcode on the camera overlay. draw reads the
 * barcode field once per call and finds the axis-aligned bounding box of its corner points. It
 * maps the horizontal edges with translateX and scales the vertical edges by the overlay's
 * heightScaleFactor, then strokes that box.
 */
package app.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evnovio.belraro.gui.activities.barcodeReader.camera.GraphicOverlay;
import com.google.android.gms.vision.barcode.Barcode;

public final class BarcodeGraphic extends GraphicOverlay.Graphic {

    public final Paint paint;

    public volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);

        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);
    }

    @Override
    public void draw(Canvas canvas) {
        // Copying the volatile field into a local means every corner read in this call sees the
        // same barcode, even if the field is replaced meanwhile.
        @SuppressWarnings("UnnecessaryLocalVariable")
        Barcode barcode = this.barcode;
        if (barcode != null) {
            // The bounds start at opposite extremes so the first corner sets all four; corners
            // (10,20), (50,22), (48,60) and (12,58) give left 10, top 20, right 50, bottom 60.
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            for (int i = 0; i < barcode.cornerPoints.length; i++) {
                final Point point = barcode.cornerPoints[i];
                minX = Math.min(minX, point.x);
                maxX = Math.max(maxX, point.x);
                minY = Math.min(minY, point.y);
                maxY = Math.max(maxY, point.y);
            }
            Rect rect = new Rect(minX, minY, maxX, maxY);
            RectF rectF = new RectF(rect);
            rectF.left = translateX(rectF.left);
            // The vertical edges are only multiplied by the scale, while the horizontal edges go
            // through translateX.
            rectF.top *= overlay.heightScaleFactor;
            rectF.right = translateX(rectF.right);
            rectF.bottom *= overlay.heightScaleFactor;
            canvas.drawRect(rectF, paint);
        }
    }
}

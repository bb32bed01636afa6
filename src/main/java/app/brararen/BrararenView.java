/*
 * Draws a grid of eight frequency columns and twelve level rows into an offscreen bitmap, then
 * plots each visible curve over it. render rebuilds the cached background (image, grid lines,
 * labels) and the ValueScale only while needsRedraw is true. On every call it copies that
 * background into a fresh bitmap and draws the curves on top. Curves are kept in a list keyed by
 * seriesId through addCurve, removeCurve and findCurve. The constructor sets needsRedraw, so the
 * first render always builds the scale that curve plotting depends on.
 */
package app.brararen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.evnovio.belraro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders an brararen into a bitmap. The grid and labels are drawn into a cached background, and
 * the curves are drawn on top on each call.
 */
public class BrararenView
{
    public Context context;
    public Bitmap backgroundBitmap;

    // Dimensions
    public int viewWidth;
    public int viewHeight;
    public float density; // Плотность экрана (dpi) / 160
    /**
     * Margins are dp values turned into pixels; at density 2 they come to left 140, bottom 120,
     * right 80 and top 0.
     */
    public int marginTop;
    public int marginBottom;
    public int marginLeft;
    public int marginRight;
    /**
     * Set by GraphProfileFragment for the one-ear graph; nothing reads it.
     */
    public boolean singleEarMode;

    public int plotLeft, plotRight, plotTop, plotBottom;
    public int plotWidth, plotHeight;
    public float textScale;

    public Paint paint;
    public int labelColor;
    public Path curvePath;
    public float stepX, stepY; // Шаг по оси частот и делений по децибелам

    public float xPositions[]; // Точки на оси частот (результат деления границ диаграммы на стандартные частоты с учетом отступов)
    public float yPositions[]; // Точки на оси делений от ограничений по высоте (результат деления границ диаграммы на заданное количество уровней)

    /**
     * When true, the next render rebuilds backgroundBitmap and valueScale and then clears it, so a
     * caller that changes size, margins or labels must set it again for the change to show.
     */
    public boolean needsRedraw;

    // Это класс кривая
    public class Curve {
        public final int seriesId;
        public final double[] thresholds; // Array of 8 values, one per frequency
        public boolean visible = true;
        public int color = Color.RED;

        public Curve(int seriesId, double[] thresholds, boolean visible, int color) {
            this.seriesId = seriesId;
            // The array is stored as given, so later changes to the caller's array appear on the
            // next render.
            this.thresholds = thresholds;
            this.visible = visible;
            this.color = color;
        }
    }
    public final List<Curve> curves = new ArrayList<Curve>();

    public int lineStrokeFactor = 5;
    public int pointRadius = 15;
    /**
     * Frequency labels line up by index with the eight xPositions columns; gainLabels has one
     * entry per horizontal grid line, blank at the top and bottom rows.
     */
    public String[] frequencyLabels = { "125", "250", "500", "1k", "2k", "3k", "4k", "8k" };
    public String[] gainLabels = { " ", "90", "80", "70", "60", "50", "40", "30", "20", "10", "0", " " };


    // Это класс шкала значений
    public class ValueScale
    {
        public double startX;
        public double startY;
        public double yMin;
        public double yMax;
        public double valueMin;
        public double valueMax;
        public double valueLow;
        public double valueHigh;
        public double slope;
        /**
         * direction is 2 when valueHigh exceeds valueLow, else 1, and picks which way valueToY
         * measures from valueLow; slope is pixels per unit and turns negative when yMax lies above
         * yMin on screen.
         */
        public int direction = 1;

        public ValueScale(int startX, int startY, int yMin, int yMax, double valueMin, double valueMax, double valueLow, double valueHigh)
        {
            this.startX = startX; // Координаты для положения точки отчета "ноль"
            this.startY = startY;

            this.yMin = yMin; // Границы по оси децибел
            this.yMax = yMax;

            this.valueMin = valueMin; // Границы по оси частот
            this.valueMax = valueMax;

            this.valueLow = valueLow; // Минимальное и максимальное значения дюбелов для данной шкалы
            this.valueHigh = valueHigh;

            if (valueHigh > valueLow)
            {
                this.direction = 2;
                this.slope = (yMax - yMin) / (valueHigh - valueLow);
            }
            else
            {
                this.direction = 1;
                this.slope = (yMax - yMin) / (valueLow - valueHigh);
            }
        }


        /**
         * Only yMin, valueLow and slope are used. With render's arguments, -100 lands on
         * plotBottom and 10 on plotTop. For plotTop 0 and plotBottom 1100, slope is -1100 / 110 =
         * -10, so -40 maps to 1100 + 60 × -10 = 500.
         */
        public double valueToY(double decibels)
        {
            if (this.direction == 2)
            {
                return this.yMin + (decibels - this.valueLow) * this.slope;
            }
            else
            {
                return this.yMin + (this.valueLow - decibels) * this.slope;
            }
        }
    }
    public ValueScale valueScale;


    public BrararenView(Context context, int viewWidth, int viewHeight)
    {
        this.context = context;

        density = this.context.getApplicationContext().getResources().getDisplayMetrics().density;
        marginTop = (int)(1 * 0 * density); marginBottom = (int)(1 * 60 * density);
        marginLeft = (int)(1 * 70 * density); marginRight = (int)(1 * 40 * density);

        // Text Scaling
        textScale = 0.8f;
        labelColor = Color.WHITE;

        paint = new Paint();
        paint.setAntiAlias(true);

        // Sized for the eight columns and twelve rows that render fills.
        xPositions = new float[8];
        yPositions = new float[12];

        curvePath = new Path();

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        needsRedraw = true;
    }


    // Добавление кривая
    public void addCurve(int seriesId, double[] thresholds, boolean visible, int color)
    {
        // A duplicate seriesId or null thresholds is ignored without notice; to replace a curve,
        // remove it first.
        Curve existing = findCurve(seriesId);
        if (existing == null && thresholds != null)
        {
            curves.add(new Curve(seriesId, thresholds, visible, color));
        }
    }


    // Удаление кривой
    public void removeCurve(int seriesId)
    {
        Curve existing = findCurve(seriesId);
        if (existing != null)
        {
            curves.remove(existing);
        }
    }


    public final Curve findCurve(int seriesId) {
        for (Curve curve : curves) {
            if (curve.seriesId == seriesId)
            {
                return curve;
            }
        }
        return null;
    }


    // Процедура, которая выполняет рисование и возвращает битмап
    public Bitmap render()
    {
        // Geometry is recomputed on every call, but the background drawn with it is reused until
        // needsRedraw is set again.
        this.plotLeft = this.marginLeft;
        this.plotTop = this.marginTop;
        this.plotRight = this.viewWidth - this.marginRight;
        this.plotBottom = this.viewHeight - this.marginBottom;
        this.plotWidth = this.plotRight - this.plotLeft;
        this.plotHeight = this.plotBottom - this.plotTop;

        // Interval define
        this.stepX = 1.0f * this.plotWidth / 7;
        // Seven intervals separate the eight columns and eleven separate the twelve rows; a 700 ×
        // 1100 plot gives stepX 100 and stepY 100.
        this.stepY = 1.0f * this.plotHeight / 11;

        // Curve render
        lineStrokeFactor = (int) (0.05f * stepY);
        // Line width and dot size follow row height: stepY 100 gives a stroke factor of 5, later
        // multiplied by density, and a radius of 21.
        pointRadius = (int) (4.2f * lineStrokeFactor);

        if (needsRedraw)
        {
            // Фон Аудиограммы
            backgroundBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas backgroundCanvas = new Canvas(backgroundBitmap);

            Resources res = context.getResources();
            BitmapFactory.Options ops = new BitmapFactory.Options();
            // The first decode only reads the image size, without allocating pixels, so a sampling
            // factor can be chosen before the real decode.
            ops.inJustDecodeBounds = true;
            int destWidth = plotWidth;
            int destHeight = plotHeight;
            BitmapFactory.decodeResource(res, R.drawable.png_brararen, ops);
            int imageHeight = ops.outHeight;
            int imageWidth = ops.outWidth;
            int scale = 1;
            // Example: a 2000 × 1000 image for a 500 × 250 plot halves to 1000 × 500. The loop
            // doubles scale from 1 to 2 to 4, then stops because 250 < 500, and the decode yields
            // 500 × 250.
            if (imageHeight > destHeight || imageWidth > destWidth)
            {
                final int halfHeight = imageHeight / 2;
                final int halfWidth = imageWidth / 2;
                // Largest power of 2 that keeps both halved dimensions at least the requested size
                while (halfHeight / scale >= destHeight && halfWidth / scale >= destWidth) {
                    scale *= 2;
                }
            }
            ops.inSampleSize = scale;
            ops.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.png_brararen, ops);
            // The decoded image is copied to a mutable ARGB_8888 bitmap, then stretched to exactly
            // the plot size, so its aspect ratio is not kept.
            Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap scaled = Bitmap.createScaledBitmap(mutableBitmap, destWidth, destHeight, true);

            backgroundCanvas.drawBitmap(scaled, plotLeft, plotTop, null);

            paint.setStrokeWidth(1 * density);
            paint.setColor(Color.WHITE);

            // Рисование линий делений по dB
            yPositions[0] = plotTop; // Точки появления шкалы

            backgroundCanvas.drawLine(plotLeft, yPositions[0], plotRight, yPositions[0], paint); // Шкала

            for (int i = 1; i < 12; i++)
            {
                yPositions[i] = plotTop + i * stepY;

                backgroundCanvas.drawLine(plotLeft, yPositions[i], plotRight, yPositions[i], paint); // Шкала
            }

            // Рисование делений по dB
            int yl = yPositions.length < gainLabels.length ? yPositions.length : gainLabels.length;
            // Frequency labels are fitted to one column width and the bottom margin, and level
            // labels to the left margin and one row height. The smaller of the two sizes is used
            // for both so all labels match.
            float textSize = computeTextSize(paint, this.stepX * textScale, this.marginBottom * textScale,
                    frequencyLabels);
            float textSizeY = computeTextSize(paint, this.marginLeft * textScale, this.stepY * textScale,
                    gainLabels);

            float textSizeBig = (textSize > textSizeY) ? textSizeY : textSize;

            paint.setStrokeWidth(1 * density);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);

            paint.setColor(labelColor);
            paint.setTextSize(textSizeBig);

            for (int i = 0; i < yl; i++)
            {
                paint.getTextBounds(gainLabels[i], 0, gainLabels[i].length(), textBounds);
                // Labels are centred in the left margin at plotLeft / 2; subtracting height / 2 +
                // top, where top is negative, puts each text's vertical middle on its grid line.
                backgroundCanvas.drawText(gainLabels[i], plotLeft / 2, yPositions[i] - (textBounds.height() / 2
                        + textBounds.top), paint);
            }

            // Рисование линий делений по частотам
            paint.setStrokeWidth(1 * density);
            paint.setColor(Color.WHITE);

            xPositions[0] = plotLeft;

            backgroundCanvas.drawLine(xPositions[0], plotTop, xPositions[0], plotBottom, paint); // Шкала

            for (int j = 1; j < 8; j++)
            {
                xPositions[j] = plotLeft + j * stepX;
                backgroundCanvas.drawLine(xPositions[j], plotTop, xPositions[j], plotBottom, paint); // Шкала
            }

            int xl = frequencyLabels.length < 8 ? frequencyLabels.length : 8;

            paint.setStrokeWidth(1 * density);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);

            paint.setColor(labelColor);
            paint.setTextSize(textSizeBig);

            for (int i = 0; i < xl; i++)
            {
                paint.getTextBounds(frequencyLabels[i], 0, frequencyLabels[i].length(), textBounds);
                backgroundCanvas.drawText(frequencyLabels[i], xPositions[i], plotBottom +
                        (this.marginBottom / 2) - textBounds.top - textBounds.height() / 2, paint);
            }

            // Created only together with the background, so valueScale stays null until a render
            // runs with needsRedraw true.
            valueScale = new ValueScale(plotLeft, plotRight, plotBottom, plotTop, 125f, 8000f, -100f, 10f);

            needsRedraw = false;
        }

        // Рисование данных аудиограммы
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Вставляем битмап с фоном
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);

        // Рисуем кривую
        xPositions[0] = plotLeft;
        // Columns are recomputed from this call's stepX, which is what the curves use even when
        // the background was drawn earlier.
        for (int j = 1; j < 8; j++)
        {
            xPositions[j] = plotLeft + j * stepX;
        }

        // Рисуем данные кривой (возможно и несколько кривых)
        for (Curve curve : curves)
        {
            curvePath.reset();

            if(!curve.visible) continue;

            paint.setColor(curve.color);

            // Curve render
            paint.setStrokeWidth(lineStrokeFactor * density);
            paint.setShadowLayer(10f, 0f, 2f, 0xFF000000);
            // Each curve needs thresholds at indices 0 to 7, one per column; a shorter array
            // throws ArrayIndexOutOfBoundsException here or in the loop.
            curvePath.moveTo(xPositions[0], (float) valueScale.valueToY(curve.thresholds[0]));

            // Рисуе линии кривой
            for (int k = 1; k < 8; k++)
            {
                curvePath.lineTo(xPositions[k], (float) valueScale.valueToY(curve.thresholds[k]));
            }

            paint.setStyle(Paint.Style.STROKE);
            // Curves are drawn in list order, so one added later paints over earlier ones.
            canvas.drawPath(curvePath, paint);
            paint.setStyle(Paint.Style.FILL);

            // Рисуем точки на пересечении осей на кривых
            for (int l = 1; l < 8; l++)
            {
                canvas.drawCircle(xPositions[l], (float) valueScale.valueToY(curve.thresholds[l]), pointRadius, paint);
            }
            canvas.drawCircle(xPositions[0], (float) valueScale.valueToY(curve.thresholds[0]), pointRadius, paint);
        }

        return bitmap;
    }


    // Процедура вычисления размера шрифта
    public final float computeTextSize(Paint paint, float widthConstraint, float heightConstraint, String[] texts)
    {
        // Measures each text at the paint's current size and keeps the one with the largest width
        // × height. It then scales the current size by the smaller of the constraint-to-measured
        // ratios. Example: size 12, largest text 20 × 9, constraints 80 × 48 give ratios 4 and
        // 5.33, so size 48. If every text has zero area, both ratios are 1 and the size is
        // unchanged.
        Rect bounds = new Rect();
        float bigWidth = widthConstraint;
        float bigHeight = heightConstraint;
        float biggestAspect = 0;
        for (String t : texts) {
            paint.getTextBounds(t, 0, t.length(), bounds);
            float aspect = bounds.width() * bounds.height();
            if (aspect > biggestAspect) {
                bigWidth = bounds.width();
                bigHeight = bounds.height();
                biggestAspect = aspect;
            }
        }

        float hRatio = widthConstraint / bigWidth;
        float vRatio = heightConstraint / bigHeight;
        float defaultSize = paint.getTextSize();
        float size = defaultSize * (hRatio > vRatio ? vRatio : hRatio);

        // Round size to a whole value
        size = Math.round(size * 2.0f) / 2;

        // Math.round returns an int and dividing by 2 is integer division, so 13.7 becomes 27.4,
        // rounds to 27, and 27 / 2 gives 13.
        return size;
    }


    public Rect textBounds = new Rect();
}

/*
 * Draws a scrolling waveform of a recording's byte amplitudes, with a time axis, a fixed cursor at
 * the view centre and a drag gesture that seeks playback. The timeline is measured in pixels of 25
 * ms each, with one amplitude drawn every 4 pixels. TimelineState holds the amplitudes, the
 * current position and the offset of the leftmost drawn column. setData loads amplitudes,
 * setProgress follows playback unless a drag is active, and onTouchEvent turns finger movement
 * into positions for updatePosition, which also pauses and seeks the player through the listener's
 * view model. onSizeChanged sets every coordinate that onDraw uses.
 */
package com.evnovio.belraro.gui.customView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.recorder.RecordViewModel;
import app.recorder.VisualizerListener;

import com.evnovio.belraro.R;
import com.evnovio.belraro.models.MicRecord;

import java.util.Arrays;
import java.util.Locale;

/**
 * Представление для отображения аудио сигнала
 */
public class PlayerVisualizer extends View {
    /**
     * This is static, so all instances share one drag offset, in 25 ms pixels. setData resets it,
     * and each touch-down starts it from the position shown.
     */
    public static float scrollOffset;
    public Paint arrowPaint;
    public Paint markerPaint;
    public Paint boxPaint;
    public Paint amplitudePaint;
    public Paint centerLinePaint;
    public Paint textPaint;
    /**
     * Shared position state. Its amplitudes start empty, so onDraw can run before setData.
     */
    public TimelineState timeline;
    public float density;
    public Path path;
    public Amplitude currentAmplitude;
    public int majorIntervalMs;
    public int minorIntervalMs;
    /**
     * Number of columns drawn: the view width plus one major interval of margin on each side, so
     * ticks and labels scroll in from outside the visible area.
     */
    public float contentWidth;
    /**
     * The negative x at which column 0 is drawn, one margin left of the view.
     */
    public int startX;
    public int endX;
    public int topY;
    public float amplitudeScale;
    public float waveCenterY;
    public float circleY;
    public float circleRadius;
    public float centerX;
    public float lastTouchX;
    public float shortTickEnd;
    public float labelY;
    public int timelineY;
    /**
     * This must be a VisualizerListener whenever updatePosition is asked to notify the player,
     * because it is cast to that type there.
     */
    public ProgressListener progressListener;
    public boolean dragging;
    public int timelineBottom;

    public PlayerVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.majorIntervalMs = 1000;
        this.minorIntervalMs = this.majorIntervalMs / 4;
        this.currentAmplitude = new Amplitude((byte) 0);
        this.density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        final Resources resources = context.getResources();
        this.amplitudePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.amplitudePaint.setColor(resources.getColor(R.color.recorder_view_amplitude_line));
        this.amplitudePaint.setStrokeWidth(this.density);

        this.arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.arrowPaint.setColor(resources.getColor(R.color.recorder_view_amplitude_line));
        this.arrowPaint.setStrokeWidth(this.density);

        this.centerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.centerLinePaint.setColor(resources.getColor(R.color.recorder_view_central_line));
        this.centerLinePaint.setStrokeWidth(this.density);
        this.centerLinePaint.setStyle(Paint.Style.FILL);

        this.boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.boxPaint.setColor(resources.getColor(R.color.recorder_view_box));
        this.boxPaint.setStrokeWidth(this.density);

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(resources.getColor(R.color.recorder_text));
        this.textPaint.setTextSize(this.density * 12);

        this.markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.markerPaint.setColor(resources.getColor(R.color.recorder_view_marker));
        this.markerPaint.setStrokeWidth(this.density);
        this.markerPaint.setStyle(Paint.Style.FILL);

        this.arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.arrowPaint.setColor(resources.getColor(R.color.recorder_thumb_arrow));
        this.arrowPaint.setStrokeWidth(this.density);
        this.arrowPaint.setStyle(Paint.Style.FILL);

        this.path = new Path();
        this.timeline = new TimelineState();
    }

    /**
     * Converts milliseconds to 25 ms pixels and sets offset so that position falls on column width
     * / 2, which is drawn at startX + width / 2 = centerX. For example, 10 000 ms gives position
     * 400; a 1080 px view at density 2 has width 1240, so offset is 400 - 620 = -220.
     */
    public final void updatePosition(long position, boolean notifyMediaPlayer) {
        this.timeline.position = (int) (position / 25L);
        this.timeline.offset = this.timeline.position - this.timeline.width / 2;  // Сдвигаем оффсет, чтобы курсор оставался в центре
        this.invalidate();
        // Only drag-driven calls pass true, and a negative position is drawn but never sent to the
        // player. The seeking flag is set on the listener's view model before pause and seekTo.
        if (notifyMediaPlayer && position >= 0) {
            RecordViewModel viewModel = ((VisualizerListener) this.progressListener).playerFragment.viewModel;
            viewModel.seeking = true;
            viewModel.player.pause();
            viewModel.player.seekTo(position);
        }
    }


    /*============================================================================*/
    @Override
    public void onDraw(Canvas canvas) {
        // Горизонтальные линии временной оси (верхняя и нижняя)
        canvas.drawLine(this.startX, this.topY, this.endX, this.topY, this.boxPaint);
        canvas.drawLine(this.startX, this.timelineBottom, this.endX, this.timelineBottom, this.boxPaint);
        // Рисуем амплитуды и тики временной шкалы
        for (int i = 0; i < this.contentWidth; i++) {
            // One Amplitude instance is reset and reused for every column instead of allocating
            // one per pixel.
            this.currentAmplitude.inRange = true;
            this.currentAmplitude.size = 0;
            this.currentAmplitude.timeStamp = 0;
            // Одна амплитуда на каждые 4 пикселя, 25 мс на пиксель
            final int pos = i + this.timeline.offset;
            long sampleIndex;
            // Only every fourth column (pos 3, 7, 11 and so on) carries a sample. For example, pos
            // 7 gives sample 1, whose stamp becomes 1 * 4 * 25 = 100 ms. Other columns, and
            // columns past the end of the data, are marked out of range and draw nothing,
            // including ticks.
            if (pos >= 0 && (pos + 1) % 4 == 0) {
                sampleIndex = ((pos + 1) / 4) - 1;
                if (sampleIndex < timeline.amplitudes.length) {
                    this.currentAmplitude.size = timeline.amplitudes[(int) sampleIndex];
                } else {
                    this.currentAmplitude.inRange = false;
                    this.currentAmplitude.size = 0;
                }
                sampleIndex *= 4;
            } else {
                this.currentAmplitude.inRange = false;
                this.currentAmplitude.size = 0;
                sampleIndex = pos * 4;
            }
            this.currentAmplitude.timeStamp = sampleIndex * 25L;
            if (this.currentAmplitude.inRange) {
                // Рисуем амплитуду как вертикальную линию от центра
                final float size = this.amplitudeScale * this.currentAmplitude.size;
                canvas.drawLine((this.startX + i), this.waveCenterY + size,
                        (this.startX + i), this.waveCenterY - size, this.amplitudePaint);
                // Подпись времени метки
                final long timeStamp = this.currentAmplitude.timeStamp;
                final long totalSeconds = timeStamp / 1000;
                final long seconds = totalSeconds % 60;
                final long minutes = (totalSeconds - seconds) / 60;
                // Minutes and seconds come from whole seconds: 125 000 ms gives 125 s, so the
                // label is 02:05.
                final String timeLabel = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                float labelWidth = this.textPaint.measureText(timeLabel);
                // Рисуем большой и маленький тики временной шкалы
                if (timeStamp % (this.majorIntervalMs * this.density) == 0) {
                    canvas.drawLine((this.startX + i), this.timelineY, (this.startX + i), this.labelY, this.boxPaint);
                    canvas.drawText(timeLabel, this.startX + i + (labelWidth / 4), this.labelY, this.textPaint);
                } else if (timeStamp % (this.minorIntervalMs * this.density) == 0) {
                    canvas.drawLine((this.startX + i), this.timelineY, (this.startX + i), this.shortTickEnd, this.boxPaint);
                }
                // Маркер для отрицательной амплитуды
                float markerWidth = 5f * this.density;
                // A negative amplitude also draws a marker: a line from the top down to timelineY,
                // plus a 10 dp wide tab from the top edge down to topY with a 5 dp notch rising
                // into its lower edge.
                if (this.currentAmplitude.size < 0) {
                    // These locals shadow the fields of the same name inside this block, and the
                    // shared path is rebuilt for each marker.
                    final float startX = this.startX + i - markerWidth;
                    final float endX = this.startX + i + markerWidth;
                    final float topY = this.topY;
                    this.path.reset();
                    this.path.moveTo(startX, 0);
                    this.path.lineTo(endX, 0);
                    this.path.lineTo(endX, topY);
                    this.path.lineTo(this.startX + i, topY - markerWidth);
                    this.path.lineTo(startX, topY);
                    this.path.close();

                    canvas.drawLine((this.startX + i), 0, (this.startX + i), this.timelineY, this.markerPaint);
                    canvas.drawPath(this.path, this.markerPaint);
                }
            }
        }
        // Рисуем центральную вертикальную линию
        canvas.drawLine(this.centerX, this.circleY, this.centerX, this.timelineY, this.centerLinePaint);
        // Координаты треугольных стрелок внутри кружков
        float radius = circleRadius;
        // A half-width of r / 4 * sqrt 3, with the tip r / 2 from the centre and the base r / 4 on
        // the other side, makes an equilateral triangle inscribed in a circle of radius r / 2
        // around the circle's centre. For r = 20 px, each side is about 17.3 px.
        float halfWidth = (float) (radius / 4 * 1.73205080757);
        float halfRadius = radius / 2;
        float quarterRadius = radius / 2 / 2;
        float topTipY = this.circleY - halfRadius;
        float topRightX = this.centerX + halfWidth;
        float topBaseY = this.circleY + quarterRadius;
        float topLeftX = this.centerX - halfWidth;
        // The bottom arrow mirrors the top one: its tip lies below timelineY, so it points down
        // while the top arrow points up.
        float bottomTipY = halfRadius + this.timelineY;
        float bottomRightX = this.centerX + halfWidth;
        float bottomBaseY = this.timelineY - quarterRadius;
        float bottomLeftX = this.centerX - halfWidth;
        // Рисуем верхний кружок со стрелкой
        canvas.drawCircle(this.centerX, this.circleY, this.circleRadius, this.centerLinePaint);
        this.path.reset();
        this.path.moveTo(this.centerX, topTipY);
        this.path.lineTo(topRightX, topBaseY);
        this.path.lineTo(topLeftX, topBaseY);
        this.path.lineTo(this.centerX, topTipY);
        this.path.close();

        canvas.drawPath(this.path, this.arrowPaint);
        canvas.drawCircle(this.centerX, this.timelineY, this.circleRadius, this.centerLinePaint);
        // Рисуем стрелку нижнего кружка
        this.path.reset();
        this.path.moveTo(this.centerX, bottomTipY);
        this.path.lineTo(bottomRightX, bottomBaseY);
        this.path.lineTo(bottomLeftX, bottomBaseY);
        this.path.lineTo(this.centerX, bottomTipY);
        this.path.close();

        canvas.drawPath(this.path, this.arrowPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The top circle's centre sits 13 dp down, and a 30 dp strip under timelineY holds ticks
        // and labels, with the wave band between them. For h = 300 at density 2 this gives circleY
        // 26, timelineY 240, waveCenterY 133 and amplitudeScale 1.07.
        this.circleY = 13 * this.density;
        this.waveCenterY = ((h - (30 * this.density)) + this.circleY) / 2;
        this.amplitudeScale = (h - (30 * this.density) - this.circleY) / 200;
        this.circleRadius = 10 * this.density;
        // The side margin is one major interval in pixels, (int)(40 * density), for example 80 px
        // at density 2.
        this.contentWidth = w + 2 * (int) (this.majorIntervalMs / 25L * this.density);
        this.centerX = w / 2;
        this.timelineY = h - (int) (30 * this.density);
        this.shortTickEnd = this.timelineY + 10 * this.density;
        this.labelY = this.timelineY + 20 * this.density;
        this.startX = 0 - (int) (this.majorIntervalMs / 25L * this.density);
        this.topY = (int) this.circleY;
        this.endX = (int) this.contentWidth;
        this.timelineBottom = this.timelineY;
        this.timeline.width = (int) this.contentWidth;
        // Recomputed so the current position stays under the centre cursor after a resize.
        this.timeline.offset = (int) (this.timeline.position - this.timeline.width / 2);
    }
/*----------------------------------------------------------------------------*/
    /*----------------------------------------------------------------------------*/

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int minw = getSuggestedMinimumWidth();
        int minh = getSuggestedMinimumHeight();
        // getDefaultSize uses the spec size for EXACTLY and AT_MOST, and the suggested minimum
        // only when the spec is unspecified.
        minw = getDefaultSize(minw, widthMeasureSpec);
        minh = getDefaultSize(minh, heightMeasureSpec);

        this.setMeasuredDimension(minw, minh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every action, so the view keeps receiving the move and up events of a
        // gesture it started.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchX = event.getX();
                // A drag moves on from the position shown, in pixels.
                scrollOffset = this.timeline.position;
                this.dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging left gives a positive delta and moves forward in time, one touch pixel
                // per 25 ms timeline pixel, so a 40 px drag shifts 1000 ms. lastTouchX updates
                // even when a move is 1 px or less, so such tiny steps are dropped rather than
                // added up.
                float deltaX = this.lastTouchX - event.getX();
                this.lastTouchX = event.getX();
                if (Math.abs(deltaX) > 1.0f) {
                    scrollOffset += deltaX;
                    // Clamped to the range from 0 to maxPosition, at four pixels per sample, so
                    // seeks stay within the loaded amplitudes. With no data, maxPosition is 0 and
                    // every drag stays pinned at 0.
                    if (scrollOffset <= 0.0f) {
                        scrollOffset = 0.0f;
                    } else if (scrollOffset >= this.timeline.maxPosition) {
                        scrollOffset = (float) this.timeline.maxPosition;
                    }
                    if (scrollOffset >= 0.0f) {
                        // Seeks the player, in milliseconds, on every accepted move step.
                        this.updatePosition((long) (scrollOffset * 25.0f), true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // While dragging is true, setProgress ignores playback updates so they don't fight
                // the finger; a cancelled gesture ends the drag as well.
                this.dragging = false;
                break;
        }

        return true;
    }

/*============================================================================*/

    public void setData(MicRecord record) {
        if (record != null) {
            // A null record leaves the previous data in place. The amplitudes are copied, so later
            // changes to the record's array do not show here.
            byte[] amplitudes = record.getAmplitudes();
            this.timeline.amplitudes = Arrays.copyOf(amplitudes, amplitudes.length);
            scrollOffset = 0.0f;
            // The maximum drag position in 25 ms pixels: 500 samples give 2000 pixels, which is 50
            // 000 ms.
            this.timeline.maxPosition = this.timeline.amplitudes.length * 4;
        }
    }

/**
 * Обновляет текущую позицию, если не выполняется перетаскивание.
 *
 * @param currentPosition текущая позиция
 */
    public void setProgress(long currentPosition) {
        if (!this.dragging) {
            this.updatePosition(currentPosition, false);
        }
    }

    /**
     * Слушатель изменений позиции
     *
     * @param listener слушатель
     */
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }
/*----------------------------------------------------------------------------*
                    i n t e r n a l   c l a s s
 *----------------------------------------------------------------------------*/

    public interface ProgressListener {
/*----------------------------------------------------------------------------*/
    }
/*----------------------------------------------------------------------------*/
    public static class Amplitude {
        /**
         * inRange tells whether this column holds a sample, size is the raw signed byte (a
         * negative value also draws a marker), and timeStamp is in milliseconds.
         */
        public boolean inRange;
        public byte size;
        public long timeStamp;

        public Amplitude(byte size) {
            this.inRange = true;
            this.size = size;
        }

        @Override
        public String toString() {
            return "Amplitude{" +
                "mSize=" + size +
                ", mTimeStamp=" + timeStamp +
                '}';
        }

    }
    /*----------------------------------------------------------------------------*/
        // Общий класс для хранения состояния временной шкалы и амплитуд
        public static class TimelineState {
            /**
             * width is the number of drawn columns; position and offset are in 25 ms pixels, with
             * offset being the pos of column 0; maxPosition bounds dragging.
             */
            public byte[] amplitudes;
            public int width;
            public int position;
            public int offset;
            public long maxPosition;
            public TimelineState() {
                this.amplitudes = new byte[0]; // Массив для хранения амплитуд
            }
        }
}
/*----------------------------------------------------------------------------*/

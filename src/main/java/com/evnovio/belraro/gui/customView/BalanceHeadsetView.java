package com.evnovio.belraro.gui.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import belraro.audio.ToneFader;
import app.hearing.belraro.BelraroTestFragment;
import app.hearing.belraro.BelraroTestFragment.BalanceCallback;
import app.hearing.belraro.ResetConfirmListener;
import app.audio.route.AudioRouter;
import app.audio.volume.VolumeController;
import app.brararen.ProfileIcons;

import com.evnovio.belraro.R;
import com.evnovio.belraro.models.profile.Profile;

import androidx.appcompat.app.AlertDialog;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/**
 * Square test area where a knob picks pan and volume for a tone. The top of the inner area is 0 dB
 * and the bottom is -60 dB. A filled outline, built from the levels given to setLevels, is drawn
 * over it.
 */
public class BalanceHeadsetView extends View implements View.OnTouchListener {
    public float padding = 20; // padding vokolo plochy v dp
    /**
     * Starts at 300 px with no density scaling. onLayout replaces it with the laid-out size.
     */
    public float viewSize = 300; // velkost balancoveho view
    public float density; // hustota displeja pre prepocet dp na px
    public float knobX; // x-ova suradnica plavajuceho bodu
    public float knobY; // y-ova suradnica plavajuceho bodu
    public float knobSize = 30; // velkost plavajuceho bodu
    public boolean oneEar = false; // test jedneho ucha
    public float sliderSize; // velkost vnutornej plochy bez okrajov
    public boolean hasPath = false; // priznak, ci sa ma vykreslit intenzitna cesta
    public OnBalanceListener owner = null; // posluchac dotykov na ploche
    public float leftOffset = 0; // offsety intenzitnej cesty
    public float rightOffset = 0;
    public float levelOffset = 0;
    public float levelLeftDb = -100; // pociatocne hodnoty intenzity
    public float levelRightDb = -100;
    public float savedLeftDb = -53; // hodnota ulozenej intenzity
    public float savedRightDb = -53;

    public Paint gridPaint;
    public Paint bitmapPaint;
    public Paint pathPaint;
    public Paint textPaint;
    public Path balancePath;
    public Bitmap sliderBitmap;
    public VectorDrawableCompat leftHeadphones; // obrazok sluchadiel pre lave ucho (dolna vrstva obrazka)
    public VectorDrawableCompat rightHeadphones; // obrazok sluchadiel pre prave ucho (horna vrstva obrazka)

    public interface OnBalanceListener {
    }

    // ============================================================================================

    public BalanceHeadsetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BalanceHeadsetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        padding = padding * density;
        // knobSize must be in px before the knob bitmap below is scaled to it.
        knobSize = knobSize * density;
        knobX = knobX * density;
        knobY = knobY * density;

        leftHeadphones = VectorDrawableCompat.create(getResources(), R.drawable.svg_headphones_left, null);
        rightHeadphones = VectorDrawableCompat.create(getResources(), R.drawable.svg_headphones_right, null);

        // load the knob bitmap
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.png_slider_balance);
        sliderBitmap = Bitmap.createScaledBitmap(b, (int) knobSize, (int) knobSize, false);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(density);
        gridPaint.setColor(getResources().getColor(R.color.item_white));

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.item_white));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);

        pathPaint = new Paint();
        pathPaint.setColor(getResources().getColor(R.color.item_orange));
        pathPaint.setAlpha(150);
        // pathPaint keeps Paint's default FILL style, so the open balancePath is filled as if
        // closed back to its first point.
        pathPaint.setStrokeWidth(3 * density);

        setOnTouchListener(this);
    }

    // ============================================================================================

    public void setOnBalanceListener(OnBalanceListener listener) {
        owner = listener;
    }

    public void setOneEar(boolean oneEar) {
        this.oneEar = oneEar;
    }

    public void setSavedLevels(float left, float right) {
        // nastavime ulozene intenzity
        savedLeftDb = left;
        savedRightDb = right;
        if (viewSize <= 0) return; // plocha este nema rozmer

        // zistenie x a y suradnic plavajuceho bodu,
        // kde 0 dB je vrchol balancovacej plochy a -60 dB jej spodok
        float yLevel = Math.max(left, right) / -60;
        // The louder ear sets the height. For example, left -30 and right -40 give yLevel 0.5,
        // which is mid-height.
        knobY = padding + (viewSize - 2 * padding) * yLevel;
        // Each 30 dB of left-right difference moves the knob half the inner width. -30 vs -40
        // gives -1/3, a sixth of the inner width left of centre. Nothing is clamped here, so a
        // difference over 30 dB or a level below -60 dB places the knob outside the inner area.
        float xLevel = (left - right) / -30;
        knobX = viewSize / 2 + ((viewSize - padding * 2) * xLevel / 2);

        invalidate();
    }

    public void setLevels(float left, float right) {
        // nastavi intenzity laveho a praveho ucha a prepocita intenzitnu cestu
        levelLeftDb = left;
        levelRightDb = right;
        if (viewSize <= 0) return; // plocha este nema rozmer
        // The path flag is raised only once the area has a size. Before that only the levels are
        // stored.
        hasPath = true; // nasetujeme priznak intenzitnej cesty

        // korekcie vstupnych hodnot na rozsah -90..0 dB
        if (left > 0) left = 0;
        else if (left < -90) left = -90;
        if (right > 0) right = 0;
        else if (right < -90) right = -90;

        // ukazovatel sa umiestni do stredu, vyska podla vyssej z intenzit (najnizsie -53 dB)
        float z = Math.max(left, right) < -53 ? -53 : Math.max(left, right);
        // The knob height uses the louder ear but stops at -53 dB. Both ears at -70 still put the
        // knob at 53/60, about 0.88 of the inner height.
        knobY = padding + (viewSize - 2 * padding) * (z / -60);
        knobX = viewSize / 2;

        // prepocet hranicnych bodov grafickej cesty na velkost balancovacej plochy
        leftOffset = sliderSize * (Math.max(left, right) / -60);
        // leftOffset is the louder ear's depth below the top. rightOffset and levelOffset shift
        // the two 45-degree limits that moveKnob applies. For example, left -30 gives levelOffset
        // = sliderSize / 2.
        rightOffset = sliderSize * ((right + 30) / -60);
        levelOffset = sliderSize * ((left) / -60);

        // suradnicu x urcuje pomer medzi aktualnou intenzitou laveho a praveho ucha
        z = (left - right) / -30;
        // vyska uzlovych bodov podla vyssej z intenzit
        float y0 = sliderSize * (Math.max(left, right) / -60);
        // suradnica x0 je vzdy v strede balancovacej plochy
        float x0 = sliderSize / 2;
        // A difference over 30 dB pins x to a side edge. Left -20 and right -35 give z -0.5, so x
        // = sliderSize / 4.
        if (z > 1) z = 1;
        else if (z < -1) z = -1;
        // hodnota x je v strede +- polovica balancovacej plochy
        float x = x0 + (sliderSize * z / 2);
        int pravo = 0;
        float xx = x;
        // pravo = 1, ak je bod v pravej polovici plochy; xx je vzdialenost od blizsieho okraja
        if (xx > sliderSize / 2) {
            pravo = 1;
            xx = sliderSize - xx;
        }

        // nastavenie uzlovych suradnic pre tvorbu pathu intenzitnej cesty
        PointF p1, p2, p3, p4, p5, p6, p7, p8;
        // The points are first worked out inside the inner area, and padding is added here to
        // reach view coordinates.
        p1 = new PointF(padding + (sliderSize / 2), padding + y0);
        p2 = new PointF(padding + x, padding + y0);
        p3 = new PointF();
        p4 = new PointF();

        // cesta konci na hornom okraji, ak vzdialenost od bocneho okraja nie je mensia ako y0
        if (xx >= y0) {
            // A 45-degree line from p2 toward the nearer side reaches the top after y0 across. If
            // that side edge is closer (xx < y0), the line meets the edge at height y0 - xx
            // instead.
            p3.x = padding + x + (pravo == 1 ? 1 : -1) * y0;
            p3.y = padding;
            p4.x = padding + (sliderSize * pravo);
            p4.y = padding;
        }
        // inak konci na bocnom okraji
        else {
            p3.x = padding + (sliderSize * pravo);
            p3.y = y0 - xx + padding;
            // From here p4 is the same object as p3, so a set() on one changes the other.
            p4 = p3;
        }

        p5 = new PointF(padding + (sliderSize * pravo), padding + sliderSize);
        p6 = new PointF(padding + (sliderSize * (pravo == 1 ? 0 : 1)), padding + sliderSize);
        p7 = new PointF();
        p8 = new PointF();
        // A 45-degree line from p1 to the opposite side covers sliderSize / 2 across. It meets
        // that edge at y0 - sliderSize / 2, or meets the top when that value is negative.
        float yOver = y0 - (sliderSize / 2);
        p7.x = padding + (pravo == 1 ? 0 : 1) * sliderSize;
        if (yOver < 0) {
            p7.y = padding;
            p8.x = padding + (sliderSize / 2) + (pravo == 1 ? -1 : 1) * y0;
            p8.y = padding;
        } else {
            p7.y = yOver + padding;
            // p8 is the same object as p7 here.
            p8 = p7;
        }

        // ak su obe intenzity pod -60 dB, body cesty sa presunu na spodny okraj plochy
        if (left < -60 && right < -60) {
            // p1 copies p3's values before p3 is replaced by a new object. Later writes through
            // p4, which may share the old p3 object, therefore do not reach p1.
            p1.set(p3);
            p2.set(p5);
            float pointX, pointY;
            pointX = pravo == 1 ? p3.y : sliderSize - p3.y + (padding * 2);
            pointY = sliderSize + padding;
            p3 = new PointF(pointX, pointY);
            p4.set(p7);
            p5.set(p6);

            pointX = pravo == 0 ? p7.y : (padding * 2) + (sliderSize - p7.y);
            pointY = sliderSize + padding;
            p8 = new PointF(pointX, pointY);
            p7 = p8;
        }

        balancePath = new Path();
        if (oneEar) {
            // In one-ear mode the shape is a band from the level line down to the bottom. A level
            // of -90 gives y0 = 1.5 * sliderSize, so y is held at the bottom edge.
            p1 = new PointF(padding, (y0 + padding) > (padding + sliderSize) ? (padding + sliderSize) : (y0 + padding));
            p2 = new PointF(padding, padding + sliderSize);
            p3 = new PointF(padding + sliderSize, padding + sliderSize);
            p4 = new PointF(padding + sliderSize, (y0 + padding) > (padding + sliderSize) ? (padding + sliderSize) : (padding + y0));

            balancePath.moveTo(p1.x, p1.y);
            balancePath.lineTo(p2.x, p2.y);
            balancePath.lineTo(p3.x, p3.y);
            balancePath.lineTo(p4.x, p4.y);
        } else {
            balancePath.moveTo(p1.x, p1.y);
            balancePath.lineTo(p2.x, p2.y);
            balancePath.lineTo(p3.x, p3.y);
            // When both ears are under -60 dB, this step becomes a move, which splits the outline
            // into two pieces.
            if (left < -60 && right < -60)
                balancePath.moveTo(p4.x, p4.y);
            else
                balancePath.lineTo(p4.x, p4.y);
            balancePath.lineTo(p5.x, p5.y);
            balancePath.lineTo(p6.x, p6.y);
            balancePath.lineTo(p7.x, p7.y);
            balancePath.lineTo(p8.x, p8.y);
        }

        invalidate();
    }

    public PointF getBalance() {
        // metoda vracia hodnoty volume a panning zodpovedajuce aktualnej polohe ukazovatela
        float volume = (viewSize - padding - knobY) / (viewSize - (2 * padding)); // 0..1
        float panning = (knobX - padding) * 2 / (viewSize - (2 * padding)) - 1;    // (-1)..+1
        return new PointF(panning, volume);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float x = knobX - knobSize / 2;
        float y = knobY - knobSize / 2;

        int a;

        // vypocet sirky jednej bunky v mriezke balancovacieho kvadrata

        float cellSize = (viewSize - 2 * padding) / 8;

        a = (int) padding;
        // Both images cover the inner area. They depend on sliderSize, which onLayout sets.
        leftHeadphones.setBounds(a, a, (int) (a + sliderSize), (int) (a + sliderSize));
        rightHeadphones.setBounds(a, a, (int) (a + sliderSize), (int) (a + sliderSize));

        // nastavime priesvitnost pre lavy a pravy obrazok sluchadiel v zavislosti od polohy ukazovatela
        a = (int) ((((viewSize / 2) - knobX) * 100) / (viewSize / 2));
        leftHeadphones.setAlpha(125 + a); // 25..225
        leftHeadphones.draw(canvas);
        rightHeadphones.setAlpha(125 - a); // 25..225
        rightHeadphones.draw(canvas);

        // vykreslenie mriezky balancovacej plochy
        canvas.drawRect(padding, padding, viewSize - padding, viewSize - padding, gridPaint);

        // Eight cells per side need seven inner lines. The fourth line is the centre cross and is
        // drawn thicker.
        for (int i = 1; i < 8; i++) {
            if (i == 4)
                gridPaint.setStrokeWidth(5 * density);
            // The width is reset at the fifth line because gridPaint is shared. Without the reset,
            // later lines and the next frame's outer rectangle would stay thick.
            if (i == 5)
                gridPaint.setStrokeWidth(density);
            canvas.drawLine(padding, padding + (cellSize * i), viewSize - padding, padding + (cellSize * i), gridPaint);
            canvas.drawLine(padding + (cellSize * i), padding, padding + (cellSize * i), viewSize - padding, gridPaint); // vert
        }

        if (hasPath)
            canvas.drawPath(balancePath, pathPaint);

        // zobrazenie ukazovatela
        bitmapPaint.setAlpha(255);
        canvas.drawBitmap(sliderBitmap, x, y, bitmapPaint);

        // vykreslenie popisu plochy

        textPaint.setTextSize(14 * density);
        String label = "+";
        canvas.drawText(label, viewSize / 2 - (textPaint.measureText(label) / 2), padding - 5 * density, textPaint);
        label = "_";
        canvas.drawText(label, viewSize / 2 - (textPaint.measureText(label) / 2), viewSize - padding + 10 * density, textPaint);
        textPaint.setTextSize(12 * density);
        label = "Balance";
        canvas.drawText(label, padding + 10 * density, padding - 5 * density, textPaint);

        // otocene popisy
        canvas.rotate(90, viewSize / 2, viewSize / 2);
        label = "+3 Db";
        canvas.drawText(label, viewSize / 2 - (textPaint.measureText(label) / 2), padding - 5 * density, textPaint);
        // The rotations add up to 270 degrees, so these labels sit on the side opposite "+3 Db".
        canvas.rotate(180, viewSize / 2, viewSize / 2);
        label = "Sound level";
        canvas.drawText(label, padding + 10 * density, padding - 5 * density, textPaint);
        label = "-3 Db";
        canvas.drawText(label, viewSize / 2 - (textPaint.measureText(label) / 2), padding - 5 * density, textPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewSize = Math.max(right - left, bottom - top);
        // sliderSize must be set before setLevels, which builds the path from it. setLevels runs
        // first so that setSavedLevels can then move the knob from the centre spot that setLevels
        // picks to the saved levels.
        sliderSize = viewSize - 2 * padding;

        // prepocet intenzitnej cesty pre novu velkost plochy
        setLevels(levelLeftDb, levelRightDb);

        // prepocet polohy ukazovatela pre novu velkost plochy
        setSavedLevels(savedLeftDb, savedRightDb);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // metoda reaguje na dotyk v ploche, nastavuje polohu ukazovatela a odovzdava hodnoty posluchacovi
        int action = event.getAction();
        // Every event returns true, so the view keeps receiving the whole gesture.
        switch (action) {

            // dotyk na plochu spusti prehravanie tonu
            case MotionEvent.ACTION_DOWN:
                moveKnob(event);
                if (owner != null) {
                    // vol: 1 na vrchole plochy, 0 na jej spodku
                    // pan1: -1 na lavom okraji plochy, +1 na pravom okraji
                    float vol = (viewSize - padding - knobY) / (viewSize - (2 * padding)); // 0..1
                    float pan1 = (knobX - padding) * 2 / (viewSize - (2 * padding)) - 1;    // (-1)..+1
                    // owner must be a BalanceCallback. A listener of any other type throws
                    // ClassCastException here.
                    BelraroTestFragment fragment = ((BalanceCallback) owner).fragment;
                    // The tone plays only when the route is nonzero and device volume is at
                    // maximum. Otherwise a warning is shown and no tone starts.
                    if (AudioRouter.instance.getRoute() == 0) {
                        ProfileIcons.openHeadsetMissing(fragment.requireContext());
                    } else if (!VolumeController.instance.isMaxVolume()) {
                        // hlasitost zariadenia musi byt nastavena na maximum
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireActivity());
                        builder.setTitle(R.string.ad_title_warning_bold);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.ad_message_volume_set_max);
                        builder.setPositiveButton(R.string.ad_button_ok, ResetConfirmListener.INSTANCE);
                        builder.create().show();
                    } else {
                        ToneFader.Side ear;
                        // Any test-ear value other than BOTH or ONLY_LEFT plays on the right ear.
                        if (fragment.profile.getTestEar() == Profile.TestedEars.BOTH) {
                            ear = ToneFader.Side.BOTH;
                        } else if (fragment.profile.getTestEar() == Profile.TestedEars.ONLY_LEFT) {
                            ear = ToneFader.Side.LEFT;
                        } else {
                            ear = ToneFader.Side.RIGHT;
                        }
                        fragment.toneGenerator.play(BelraroTestFragment.FREQUENCIES_HZ[fragment.circleIndex], -1, pan1, vol, ear);
                    }
                }
                break;

            // pri pohybe po ploche sa meni poloha ukazovatela a odovzdavaju sa nove hodnoty
            case MotionEvent.ACTION_MOVE:
                moveKnob(event);
                if (owner != null) {
                    float volM = (viewSize - padding - knobY) / (viewSize - (2 * padding)); // 0..1
                    float panM = (knobX - padding) * 2 / (viewSize - (2 * padding)) - 1;    // (-1)..+1
                    // A move skips the route and volume checks and only updates pan and volume. If
                    // the fade thread is null, the update is dropped.
                    ToneFader.FadeThread fadeThread = ((BalanceCallback) owner).fragment.toneGenerator.thread;
                    if (fadeThread != null) {
                        fadeThread.setGains(panM, volM);
                    }
                }
                break;

            // ukoncenie prehravania tonu
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger, or a parent taking the gesture, stops the player even if no
                // tone was started.
                moveKnob(event);
                if (owner != null)
                    ((BalanceCallback) owner).fragment.toneGenerator.stop();
                break;
        }
        return true;
    }

    public final void moveKnob(MotionEvent event) {
        // metoda posunie ukazovatel na miesto dotyku a obmedzi ho na povoleny rozsah
        float x = event.getX();
        float y = event.getY();

        // In one-ear mode the touch x is ignored, so the knob keeps its horizontal position.
        if (!oneEar) {
            // obmedzenie suradnice x na plochu
            if (x < padding)
                x = padding;
            else if (x > viewSize - padding)
                x = viewSize - padding;
            knobX = x;
        }

        if (y < padding)
            y = padding;
        else if (y > viewSize - padding)
            y = viewSize - padding;
        knobY = y;

        // The limits apply in this order. First, the knob may not go below the louder ear's line.
        // Next come the two 45-degree limits shifted by rightOffset and levelOffset. Then the knob
        // may not go above the top. Last, x is pulled back inside the same diagonals for the final
        // y.
        if (hasPath) {
            // ukazovatel nesmie opustit jemu priradeny rozsah intenzity
            if (y > padding + leftOffset)
                y = padding + leftOffset;
            knobY = y;
            if (y > knobX + rightOffset)
                y = knobX + rightOffset;
            knobY = y;

            float half = sliderSize / 2;
            float doublePadding = 2 * padding;
            if (y > -knobX + half + doublePadding + levelOffset)
                y = -knobX + half + doublePadding + levelOffset;
            knobY = y;

            if (y < padding)
                y = padding;
            knobY = y;

            if (!oneEar) {
                x = knobX;
                if (x < y - rightOffset)
                    x = y - rightOffset;
                knobX = x;
                float maxX = doublePadding + (half - y) + levelOffset;
                knobX = x > maxX ? maxX : x;
            }
        }

        invalidate();
    }

}

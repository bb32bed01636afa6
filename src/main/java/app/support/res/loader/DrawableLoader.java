package app.support.res.loader;

import android.graphics.drawable.Drawable;

import com.evnovio.belraro.gui.extended.ExtApplication;

/**
 * Loads a drawable resource through the application context, so it can be called before a
 * fragment is attached (BelraroTestFragment fills its animation arrays when it is built).
 */
public final class DrawableLoader {

    private DrawableLoader() {
    }

    public static Drawable load(int resId) {
        return ExtApplication.getAppContext().getDrawable(resId);
    }
}

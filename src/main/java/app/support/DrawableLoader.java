package app.support;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.evnovio.belraro.gui.extended.ExtApplication;

/**
 * Drawables from the application context, and a one-entry Bundle for analytics events.
 */
public final class DrawableLoader {

    private DrawableLoader() {
    }

    public static Drawable loadDrawable(int resId) {
        return ExtApplication.getAppContext().getDrawable(resId);
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}

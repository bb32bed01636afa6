/*
 * Both URLs are read from string resources when the class first loads, so the application context
 * must already exist when either is touched.
 */
package app.brararen;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;

public class HelpLinks {

    public static final String GUIDE_SITE_URL = ExtApplication.getAppContext().getString(R.string.app_guide_site);

    public static final String HELP_SITE_URL;

    static {
        HELP_SITE_URL = ExtApplication.getAppContext().getString(R.string.app_help_site);
    }
}

/*
 * Holds drawing constants for the progress test view. They are read from application resources
 * when the class is first loaded, so the application context must exist by then; a density of 3
 * gives 6 pixels of spacing.
 */
package app.ui.metrics;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;

public final class ProgressTestStyle {

    public static final float indicatorSpacing =
            2 * ExtApplication.getAppContext().getResources().getDisplayMetrics().density;

    public static final int fillColor =
            ExtApplication.getAppContext().getResources().getColor(R.color.progressTestView_fill);

    public static final int emptyColor =
            ExtApplication.getAppContext().getResources().getColor(R.color.progressTestView_empty);
}

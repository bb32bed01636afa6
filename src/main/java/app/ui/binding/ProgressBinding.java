/*
 * Holds the root layout and the message text of a progress view; the guideline and progress
 * indicator passed in are not kept, so the indicator cannot be reached through this binding.
 */
package app.ui.binding;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

public final class ProgressBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView messageText;

    public ProgressBinding(@NonNull ConstraintLayout rootLayout,
                           @NonNull Guideline guideBottom,
                           @NonNull ProgressBar progressIndicator,
                           @NonNull TextView textMessage) {
        this.rootLayout = rootLayout;

        this.messageText = textMessage;
    }

}

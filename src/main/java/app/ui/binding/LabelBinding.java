/*
 * Holds a root ConstraintLayout and a single text view, which is stored as label from the
 * constructor's text argument.
 */
package app.ui.binding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class LabelBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView label;

    public LabelBinding(@NonNull ConstraintLayout rootLayout,
                        @NonNull TextView text) {
        this.rootLayout = rootLayout;
        this.label = text;
    }

}

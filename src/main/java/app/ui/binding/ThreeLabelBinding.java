package app.ui.binding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Three text views on one root, exposed in argument order: labelOne is textOne, labelTwo is
 * textTwo, labelThree is textThree.
 */
public final class ThreeLabelBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final TextView labelThree;

    public ThreeLabelBinding(@NonNull ConstraintLayout rootLayout,
                             @NonNull TextView textOne,
                             @NonNull TextView textTwo,
                             @NonNull TextView textThree) {
        this.rootLayout = rootLayout;
        this.labelOne = textOne;
        this.labelTwo = textTwo;
        this.labelThree = textThree;
    }

}

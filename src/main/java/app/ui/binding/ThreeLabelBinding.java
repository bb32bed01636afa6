/*
 * Stores a root layout and three text views exactly as passed, one field for each constructor
 * argument, with none dropped or renamed.
 */
package app.ui.binding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The three text views of a product row (item_rv_purchase): price, description and title.
 */
public final class ThreeLabelBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView titleText;

    public ThreeLabelBinding(@NonNull ConstraintLayout rootLayout,
                             @NonNull TextView priceText,
                             @NonNull TextView descriptionText,
                             @NonNull TextView titleText) {
        this.rootLayout = rootLayout;
        // The order is price, description, title; all three share a type, so swapped arguments
        // still compile and put the wrong view in each field.
        this.priceText = priceText;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
    }

}

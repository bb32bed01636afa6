/*
 * Holds a toolbar whose root is a LinearLayout, with a back-menu icon, five ConstraintLayout
 * panels and a title text; the status text is passed in but not kept.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ToolbarListBinding {

    /**
     * Unlike the other bindings here, the root is a LinearLayout, not a ConstraintLayout.
     */
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ConstraintLayout panelOne;

    @NonNull
    public final ConstraintLayout panelTwo;

    @NonNull
    public final ConstraintLayout panelThree;

    @NonNull
    public final ConstraintLayout panelFour;

    @NonNull
    public final ConstraintLayout panelFive;

    @NonNull
    public final TextView titleText;

    public ToolbarListBinding(@NonNull LinearLayout rootLayout,
                              @NonNull ImageView imageBackMenu,
                              @NonNull ConstraintLayout panelFirst,
                              @NonNull ConstraintLayout panelFourth,
                              @NonNull ConstraintLayout panelSecond,
                              @NonNull ConstraintLayout panelSixth,
                              @NonNull ConstraintLayout panelThird,
                              @NonNull TextView textToolbar,
                              @NonNull TextView textToolbarStatus) {
        this.rootLayout = rootLayout;
        this.iconImage = imageBackMenu;
        // Panels are numbered by constructor position, not by parameter name. panelOne is
        // panelFirst, panelTwo is panelFourth, panelThree is panelSecond, panelFour is panelSixth
        // and panelFive is panelThird.
        this.panelOne = panelFirst;
        this.panelTwo = panelFourth;
        this.panelThree = panelSecond;
        this.panelFour = panelSixth;
        this.panelFive = panelThird;
        this.titleText = textToolbar;
    }

}

/*
 * Stores the root ConstraintLayout alone, ignoring the overlay FragmentContainerView its
 * constructor is given.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

public final class FragmentOverlayBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    public FragmentOverlayBinding(@NonNull ConstraintLayout rootLayout, @NonNull FragmentContainerView fragmentOverlayView) {
        this.rootLayout = rootLayout;

    }

}

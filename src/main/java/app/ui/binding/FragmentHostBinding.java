/*
 * Holds just the root layout; the nav host FragmentContainerView is taken as an argument and then
 * dropped.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

public final class FragmentHostBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    public FragmentHostBinding(@NonNull ConstraintLayout rootLayout, @NonNull FragmentContainerView navHostFragment) {
        this.rootLayout = rootLayout;

    }

}

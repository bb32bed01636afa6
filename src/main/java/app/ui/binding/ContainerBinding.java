/*
 * Keeps only the root ConstraintLayout; the FragmentContainerView passed to the constructor is
 * accepted but not stored.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

public final class ContainerBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    public ContainerBinding(@NonNull ConstraintLayout rootLayout, @NonNull FragmentContainerView viewContainer) {
        this.rootLayout = rootLayout;

    }

}

/*
 * Holds the root ConstraintLayout and the bottom navigation view of activity_main; inflate builds
 * it by finding views by id under the inflated root. The constructor also receives the root a
 * second time as containerMain, plus the nav host fragment, but keeps neither.
 */
package app.ui.binding;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.evnovio.belraro.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class BottomNavBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final BottomNavigationView bottomNav;

    public BottomNavBinding(@NonNull ConstraintLayout rootLayout,
                            @NonNull BottomNavigationView bottomNav,
                            @NonNull ConstraintLayout containerMain,
                            @NonNull FragmentContainerView navHostFragment) {
        this.rootLayout = rootLayout;
        this.bottomNav = bottomNav;

    }

    /** Inflates activity_main and binds its views. */
    @NonNull
    public static BottomNavBinding inflate(@NonNull LayoutInflater inflater) {
        // The null parent with attachToRoot false means the root's own layout_ attributes are not
        // applied until the caller attaches rootLayout to a container.
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.activity_main, null, false);
        return new BottomNavBinding(root, root.findViewById(R.id.bottom_menu), root,
                root.findViewById(R.id.nav_host_fragment));
    }

}

/*
 * Holds a root ConstraintLayout with one icon and one text label, storing exactly the three views
 * its constructor receives under shorter field names.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class IconLabelBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView label;

    public IconLabelBinding(@NonNull ConstraintLayout rootLayout,
                            @NonNull ImageView iconImage,
                            @NonNull TextView labelText) {
        this.rootLayout = rootLayout;
        this.icon = iconImage;
        this.label = labelText;
    }

}

/*
 * Holds a panel's root layout and its confirm button; the two images and the text view the
 * constructor also receives are not kept, so they cannot be reached through this binding.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ButtonPanelBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final Button confirmButton;

    public ButtonPanelBinding(@NonNull ConstraintLayout rootLayout,
                              @NonNull Button buttonConfirm,
                              @NonNull ImageView buttonTwoActionImage,
                              @NonNull ImageView buttonTwoImage,
                              @NonNull TextView buttonTwoText) {
        this.rootLayout = rootLayout;
        // The buttonConfirm argument is the only button exposed, under the name confirmButton.
        this.confirmButton = buttonConfirm;

    }

}

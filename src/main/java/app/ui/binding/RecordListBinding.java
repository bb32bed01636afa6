package app.ui.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Exposes the root, the save button, the icon, the list and the empty-state text.
 */
public final class RecordListBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final Button saveButton;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final RecyclerView itemList;

    @NonNull
    public final TextView emptyText;

    public RecordListBinding(@NonNull ConstraintLayout rootLayout,
                             @NonNull Button actionButton,
                             @NonNull Button extraButton,
                             @NonNull ImageView iconImage,
                             @NonNull RecyclerView itemList,
                             @NonNull TextView textNoRecords,
                             @NonNull TextView titleText) {
        this.rootLayout = rootLayout;
        // saveButton is the view passed as actionButton, the first of the two button arguments.
        this.saveButton = actionButton;
        this.iconImage = iconImage;
        this.itemList = itemList;
        // emptyText is the textNoRecords view.
        this.emptyText = textNoRecords;
    }

}

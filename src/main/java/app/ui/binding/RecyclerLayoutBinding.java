/*
 * Holds a root layout with an action button and a RecyclerView. Of the nine views its constructor
 * takes, the three guidelines and the three text views for no records, saved and title are
 * dropped, so no empty-list message can be reached through it.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerLayoutBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final RecyclerView recyclerView;

    public RecyclerLayoutBinding(@NonNull ConstraintLayout rootLayout,
                                 @NonNull Button actionButton,
                                 @NonNull Guideline guideBottom,
                                 @NonNull Guideline guideLeft,
                                 @NonNull Guideline guideRight,
                                 @NonNull RecyclerView recyclerView,
                                 @NonNull TextView textNoRecords,
                                 @NonNull TextView textSaved,
                                 @NonNull TextView textTitle) {
        this.rootLayout = rootLayout;

        this.actionButton = actionButton;
        // The three Guideline parameters share a type, so the compiler does not check their order,
        // though none of them is stored.
        this.recyclerView = recyclerView;
    }
}

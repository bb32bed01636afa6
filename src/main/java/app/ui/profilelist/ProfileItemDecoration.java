package app.ui.profilelist;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shrinks and fades the profiles of the horizontal list by their distance from its horizontal
 * centre, as AgeItemDecoration does for the vertical age list.
 */
public final class ProfileItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = parent.getChildAt(index);
            int distance = Math.abs(parent.getWidth() / 2 - (child.getLeft() + child.getRight()) / 2);
            float scale = 1 - 0.3f * 2.0f * distance / parent.getWidth();
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(1 - 0.7f * 2.0f * distance / parent.getWidth());
        }
    }
}

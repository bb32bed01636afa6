package app.ui.age;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AgeItemDecoration extends RecyclerView.ItemDecoration {

    // Shrinks and fades items by their distance from the vertical centre of the list.
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = parent.getChildAt(index);
            // Distance is measured from the child's centre to the list's vertical centre.
            int childCenter = (child.getBottom() + child.getTop()) / 2;
            int distance = (parent.getHeight() / 2) - childCenter;
            float base = 1;
            // With size 1000 and distance 200: scale 0.88, alpha 0.72. At distance 500: scale
            // 0.7, alpha 0.3. Values are unclamped beyond that.
            float scaleOffset = ((0.7f - base) * 2.0f * Math.abs(distance)) / parent.getHeight();
            float alphaOffset = ((0.3f - base) * 2.0f * Math.abs(distance)) / parent.getHeight();
            float scale = base + scaleOffset;
            float alpha = base + alphaOffset;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(alpha);
        }

    }

}

package app.ui.age;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class AgeItemDecoration extends RecyclerView.ItemDecoration {

    // Shrinks and fades items by their distance from the vertical centre of the list.
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        int childCount = parent.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = parent.getChildAt(index);
            Intrinsics.checkNotNull(childAt);
            // Distance is measured from the child's centre to the list's vertical centre.
            int top_ = (childAt.getBottom() + childAt.getTop()) / 2;
            int height = (parent.getHeight() / 2) - top_;
            float base = 1;
            // With height 1000 and distance 200: scale 0.88, alpha 0.72. At distance 500: scale
            // 0.7, alpha 0.3. Values are unclamped beyond that.
            float f = ((0.7f - base) * 2.0f * Math.abs(height)) / parent.getHeight();
            float alphaOffset = ((0.3f - base) * 2.0f * Math.abs(height)) / parent.getHeight();
            float scale = base + f;
            float alpha = base + alphaOffset;
            childAt.setScaleX(scale);
            childAt.setScaleY(scale);
            childAt.setAlpha(alpha);
        }

    }

}

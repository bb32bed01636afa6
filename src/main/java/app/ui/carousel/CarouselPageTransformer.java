/*
 * Scales each ViewPager page down by its offset from the centred position, clamped to the range 0
 * to 1.
 */
package app.ui.carousel;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CarouselPageTransformer implements ViewPager.PageTransformer
{
    public ViewPager viewPager;

    @Override
    public void transformPage(View view, float position)
    {
        // The pager is taken from the first transformed page's parent and reused for every later
        // page.
        if (viewPager == null){
            this.viewPager = (ViewPager) view.getParent();
        }

        float viewPagerWidth = viewPager.getMeasuredWidth() * 1.0f;
        float itemWidth = view.getMeasuredWidth() * 1.0f;

        // pages shrink with their distance from the centred position
        float scale = 1 - Math.abs(position - (viewPagerWidth / itemWidth - 1.0f) * 0.5f) * 0.2f;

        // With a pager 1000 wide and pages 500 wide the centre lies at position 0.5, so position
        // 0.5 gives scale 1 and position 1.5 gives 0.8.
        if (scale > 1)
        {
            scale = 1;
        }
        else if (scale < 0)
        {
            scale = 0;
        }

        view.setScaleX(scale);
        view.setScaleY(scale);

    }

}

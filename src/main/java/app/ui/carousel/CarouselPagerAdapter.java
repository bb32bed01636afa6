package app.ui.carousel;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class CarouselPagerAdapter<T extends CarouselItemFragment> extends FragmentStatePagerAdapter
{
    public List<T> items;

    /**
     * The fragment manager goes to the superclass; the list is kept as passed and read on every
     * call.
     */
    public CarouselPagerAdapter(FragmentManager fragmentManager, List<T> items)
    {
        super(fragmentManager);
        this.items = items;
    }

    /**
     * Returns the fragment at that position straight from the list, so a position outside the list
     * throws.
     */
    public T getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

}

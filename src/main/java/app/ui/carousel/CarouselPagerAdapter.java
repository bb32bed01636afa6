package app.ui.carousel;

import j.n.b.q;
import j.n.b.y;

import java.util.List;

public class CarouselPagerAdapter<T extends CarouselItemFragment> extends y
{
    public List<T> items;

    /**
     * The fragment manager goes to the superclass; the list is kept as passed and read on every
     * call.
     */
    public CarouselPagerAdapter(q fragmentManager, List<T> items)
    {
        super(fragmentManager);
        this.items = items;
    }

    /**
     * Returns the fragment at that position straight from the list, so a position outside the list
     * throws.
     */
    public T k(int position)
    {
        return items.get(position);
    }

    @Override
    public int c()
    {
        return items.size();
    }

}

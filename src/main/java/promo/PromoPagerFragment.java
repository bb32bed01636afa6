/*
 * Hosts a two-page ViewPager2 of promo fragments, a close button and a PageIndicator set to two
 * divisions. The close button finishes the whole host activity, not just this fragment. On every
 * scroll callback the pager position and fractional offset are written into the indicator, which
 * is then redrawn, so the indicator follows a drag continuously. Views come from findViewCache,
 * whose map is cleared both in onDestroyView and in onViewDestroyed.
 */
package promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.permission.ui.PermissionFragment;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.customView.PageIndicator;

import java.util.HashMap;


public final class PromoPagerFragment extends PermissionFragment {

    public HashMap viewCache;

    /**
     * Returns null while there is no view; a miss stores null and is looked up again next time.
     */
    public View findViewCache(int id) {
        HashMap hashMap = this.viewCache;
        if (hashMap == null) {
            hashMap = new HashMap();
            this.viewCache = hashMap;
        }
        View view = (View) hashMap.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            hashMap.put(id, view);
        }
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onViewDestroyed() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promo_post, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((ImageButton) findViewCache(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                PromoPagerFragment.this.requireActivity().finish();
            }
        });
        ((PageIndicator) findViewCache(R.id.page_indicator)).setNumberOfDivisions(2);
        ViewPager2 pager = (ViewPager2) findViewCache(R.id.view_pager);
        // The adapter is tied to this fragment, so the page fragments are children that follow its
        // lifecycle.
        pager.setAdapter(new PromoPagerAdapter(this));
        ((ViewPager2) findViewCache(R.id.view_pager)).registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                PageIndicator pageIndicator = (PageIndicator) PromoPagerFragment.this.findViewCache(R.id.page_indicator);
                // The fields are written directly, so invalidate is needed to redraw the
                // indicator.
                pageIndicator.position = position;
                pageIndicator.offset = positionOffset;
                pageIndicator.invalidate();
            }
        });
    }

    public final class PromoPagerAdapter extends FragmentStateAdapter {
        public PromoPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override // androidx.viewpager2.adapter.FragmentStateAdapter
        public int getItemCount() {
            // Fixed at two, matching setNumberOfDivisions(2) above.
            return 2;
        }

        // Page 0 asks for a rating, page 1 for following the product page.
        @Override // androidx.viewpager2.adapter.FragmentStateAdapter
        public Fragment createFragment(int position) {
            // Any non-zero position gives PromoFacebookFragment; with two items, that is only
            // position 1.
            return position == 0 ? new PromoRateFragment() : new PromoFacebookFragment();
        }
    }
}

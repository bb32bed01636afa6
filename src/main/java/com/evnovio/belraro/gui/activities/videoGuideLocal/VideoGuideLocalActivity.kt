/*
 * Shows a swipeable guide of helpCount GuideFragment pages in a ViewPager, with a row of page dots
 * and a page timer. Each time a page is selected, pageTimeout is re-posted on the GuideViewModel's
 * handler for 8 seconds, currentPage is updated and the dots are switched over. Separately,
 * whenever timeoutFired emits a non-null value, the pager steps to the next page, or the activity
 * finishes after the last one. The Skip text leaves through the back-press path.
 */
package com.evnovio.belraro.gui.activities.videoGuideLocal

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.guide.GuideFragment
import app.guide.GuideViewModel
import app.permission.ui.LocalizedActivity
import com.evnovio.belraro.R
import androidx.fragment.app.FragmentPagerAdapter

class VideoGuideLocalActivity: LocalizedActivity() {

    lateinit var viewModel: GuideViewModel
    /**
     * Holds the four page dots, and a page position is used directly as an index into it, so
     * helpCount must not exceed four.
     */
    lateinit var indicators: Array<ImageView>

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.activity_video_guide_local)

        viewModel = ViewModelProvider(this).get(GuideViewModel::class.java)

        indicators = arrayOf<ImageView>(
                findViewById(R.id.iv_1), findViewById(R.id.iv_2), findViewById(R.id.iv_3), findViewById(R.id.iv_4))
        // ViewPager does not call onPageSelected for the page shown first, so the first dot is lit
        // here by hand.
        indicators[0].setImageDrawable(getDrawable(R.drawable.svg_circle_for_help_enable))

        val pagerAdapter = GuidePagerAdapter(supportFragmentManager)
        val pager = findViewById<ViewPager>(R.id.pager)
        pager.adapter = pagerAdapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Removing before posting keeps at most one pending pageTimeout, so each page gets a
            // full 8 seconds.
            override fun onPageSelected(position: Int) {
                // restart the page timer whenever the page changes
                viewModel.handler.removeCallbacks(viewModel.pageTimeout)
                viewModel.handler.postDelayed(viewModel.pageTimeout, 8000L)

                // Read the previous page before it is overwritten on the next line, so its dot can
                // be dimmed. currentPage must already hold a value or `!!` throws.
                val previousPage = viewModel.currentPage.value!!
                viewModel.currentPage.setValue(position)
                indicators[position].setImageDrawable(getDrawable(R.drawable.svg_circle_for_help_enable))
                indicators[previousPage].setImageDrawable(getDrawable(R.drawable.svg_circle_for_help_disable))
            }
        })

        viewModel.timeoutFired.observe(this, Observer {
            // A null value is ignored, so only a real emission moves the pager on.
            if(it != null){
                // Example: with helpCount 4 on page 3, nextPage is 4, so the guide finishes
                // instead of paging.
                val nextPage = pager.currentItem + 1
                if(nextPage >= viewModel.helpCount) {
                    finish()
                } else {
                    pager.setCurrentItem(nextPage, true)
                }
            }
        });

        // Arms the timer for the first page, for the same reason the first dot is lit by hand.
        // Removing first drops any pageTimeout still pending on the view model's handler, which
        // outlives a recreated activity.
        viewModel.handler.removeCallbacks(viewModel.pageTimeout)
        viewModel.handler.postDelayed(viewModel.pageTimeout, 8000L)

        findViewById<TextView>(R.id.tv_skip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Skip goes through the same back-press handling as the system back button.
                onBackPressed()
            }
        })
    }

    inner class GuidePagerAdapter(fm: FragmentManager) :
            FragmentPagerAdapter(fm) {
        /**
         * All fragments are built once, when the adapter is created, and getItem hands back these
         * same instances by position.
         */
        private val fragments : Array<GuideFragment> = Array(viewModel.helpCount) {
            _ -> GuideFragment()
        }

        init {
            fragments.let {
                for (index: Int in it.indices) {
                    // Each fragment is given its own position as videoType, so page 0 gets 0, page
                    // 1 gets 1, and so on.
                    it[index].videoType = index
                }
            }
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }
}

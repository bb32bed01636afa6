/*
 * Pages through study days and extra pages after them, storing the chosen day as dayIndex in the
 * activity-scoped view model. The history observer sets the adapter's range: existing days first,
 * then three more pages. Day choices from the pages go to the ControlListener host (onPlay for
 * video days, onPauseLesson for sound days). The next, previous and details controls share
 * NavClickListener. Back and close both go through proceed, which waits while a seek runs.
 * onResume restores the page from dayIndex. The host activity must implement ControlListener.
 */
package app.lessons.details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.lessons.pages.StudyDayListener
import app.lessons.pages.StudyDayPagerAdapter
import app.permission.ui.ScreenFragment
import app.player.ControlListener
import app.player.PlayerViewModel as SharedViewModel
import com.evnovio.belraro.R

/**
 * Pager of study days. A video day chosen is stored as dayIndex and onPlay follows; a sound day
 * chosen is stored and onPauseLesson follows, unless a seek is still running.
 */
class LessonDaysFragment : ScreenFragment() {
    /**
     * Shared with other screens, so dayIndex and seeking written here are read elsewhere.
     */
    lateinit var sharedViewModel: SharedViewModel
    lateinit var fragmentListener: ControlListener
    lateinit var pagerAdapter: StudyDayPagerAdapter
    lateinit var viewPager: ViewPager
    lateinit var nextButton: ImageButton
    lateinit var prevButton: ImageButton
    lateinit var detailsText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedViewModel = ViewModelProvider(requireActivity()).get(SharedViewModel::class.java)
        // The adapter exists before any view, so the history observer can update it at any time.
        pagerAdapter = StudyDayPagerAdapter(childFragmentManager, object : StudyDayListener {
            override fun onVideoDayChosen(day: Int) {
                sharedViewModel.dayIndex = day
                fragmentListener.onPlay()
            }

            override fun onSoundDayChosen(day: Int) {
                // While a seek is in progress a sound day only shows a toast, and neither
                // dayIndex nor playback changes.
                if (sharedViewModel.seeking) {
                    Toast.makeText(requireContext(), R.string.toast_wait_loading, Toast.LENGTH_SHORT)
                        .show()
                } else {
                    sharedViewModel.dayIndex = day
                    fragmentListener.onPauseLesson()
                }
            }
        })
        // With five days, startDay is 5 and dayCount is 8, giving pages 0 to 7 where 5, 6 and 7
        // follow the existing days.
        sharedViewModel.history.observe(this, {
            it?.let {
                // three extra pages follow the existing days
                pagerAdapter.startDay = it.size
                pagerAdapter.dayCount = pagerAdapter.startDay + 3
                // Needed so the pager re-reads the new page count.
                pagerAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Action 0 moves to the next page and 1 to the previous one. Action 2 calls onPrevious and
     * then stores the current page as dayIndex. Any other value does nothing.
     */
    class NavClickListener(private val action: Int, private val owner: LessonDaysFragment) : View.OnClickListener {

        /**
         * ViewPager clamps the target page, so action 1 on page 0 stays on page 0.
         */
        override fun onClick(view: View?) {
            when (action) {
                0 -> {
                    owner.viewPager.setCurrentItem(
                        owner.viewPager.currentItem + 1,
                        true
                    )
                }
                1 -> {
                    owner.viewPager.setCurrentItem(
                        owner.viewPager.currentItem - 1,
                        true
                    )
                }
                2 -> {
                    // onPrevious is called before dayIndex is updated.
                    owner.fragmentListener.onPrevious()
                    owner.sharedViewModel.dayIndex = owner.viewPager.currentItem
                }
            }
        }
    }

    /**
     * Throws ClassCastException if the activity is not a ControlListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        fragmentListener = context as ControlListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_lessons_list_days, container, false)
        viewPager = view.findViewById(R.id.view_pager_days)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int,
                                        positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            // Traced with startDay 5 and dayCount 8: page 0 hides previous and shows next and
            // details; pages 1 to 4 show all three; pages 5 and 6 show both buttons but hide
            // details; page 7 hides next and details. With empty history, page 0 is caught by the
            // first branch, so details stays visible there.
            override fun onPageSelected(position: Int) {
                val startPart = pagerAdapter.startDay
                val endPart = pagerAdapter.dayCount - 1
                // Page 0 is tested first, so it wins over the range test when startDay is 0.
                if (0 == position) {
                    prevButton.visibility = View.INVISIBLE
                } else if (startPart <= position && endPart > position) {
                    prevButton.visibility = View.VISIBLE
                    nextButton.visibility = View.VISIBLE
                    detailsText.visibility = View.INVISIBLE
                    return
                } else if (position == pagerAdapter.dayCount - 1) {
                    prevButton.visibility = View.VISIBLE
                    nextButton.visibility = View.INVISIBLE
                    detailsText.visibility = View.INVISIBLE
                    return
                } else {
                    prevButton.visibility = View.VISIBLE
                }
                nextButton.visibility = View.VISIBLE
                detailsText.visibility = View.VISIBLE
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Buttons are found after the page listener is added, which works only because no page
        // change is reported before this method returns.
        nextButton = view.findViewById(R.id.btn_next_day)
        nextButton.setOnClickListener(NavClickListener(0, this))
        prevButton = view.findViewById(R.id.btn_prev_day)
        prevButton.setOnClickListener(NavClickListener(1, this))
        detailsText = view.findViewById(R.id.tv_detailed)
        detailsText.setOnClickListener(NavClickListener(2, this))
        return view
    }

    /**
     * Reading handleBackPress has a side effect: it runs proceed(). It always returns true.
     */
    override fun handleBackPress(): Boolean {
            proceed()
            return true
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Jumps without animation; a dayIndex past the end is clamped, so visibility below reads
        // currentItem rather than dayIndex.
        viewPager.setCurrentItem(sharedViewModel.dayIndex, false)
        val position = viewPager.currentItem
        nextButton.visibility =
            if (position == pagerAdapter.dayCount - 1) View.INVISIBLE else View.VISIBLE
        // detailsText is left as it was; only the two buttons are recalculated here.
        prevButton.visibility = if (viewPager.currentItem == 0) View.INVISIBLE else View.VISIBLE
    }

    override fun onViewDestroyed() = Unit

    /**
     * Close acts the same as back.
     */
    override fun onCloseClick() {
        proceed()
    }

    fun proceed() {
        // While a seek runs, only a toast is shown and onNext is held back.
        if (sharedViewModel.seeking) {
            Toast.makeText(requireContext(), R.string.toast_wait_loading, Toast.LENGTH_SHORT).show()
        } else {
            fragmentListener.onNext()
        }
    }

    override fun initScreen() = Unit
}

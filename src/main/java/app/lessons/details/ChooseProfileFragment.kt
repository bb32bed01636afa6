/*
 * Shows a carousel of profile pages for the day held in the activity-scoped view model's dayIndex,
 * with that day's image and description above it. In onCreate it observes the shared profiles list
 * and rebuilds the pager adapter with one page per profile, each wired to a
 * ChooseProfileClickListener; an empty list closes the lesson through the host. While
 * awaitingSelection is true, the page the pager settles on is written to profileIndex and onReady
 * fires once. The host activity must implement PlaybackListener, because onAttach casts it.
 */
package app.lessons.details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.permission.ui.ScreenFragment
import app.player.PlaybackListener
import app.player.PlayerViewModel as SharedViewModel
import app.ui.carousel.ProfileFragment as CarouselImageProfileFragment
import app.ui.carousel.CarouselPageTransformer
import app.ui.carousel.CarouselPagerAdapter
import com.evnovio.belraro.R

/**
 * Carousel for picking a profile for the day stored in dayIndex.
 */
class ChooseProfileFragment : ScreenFragment() {
    lateinit var sharedViewModel: SharedViewModel
    /**
     * Null until profiles are first observed; the view and the observer each attach it, so
     * whichever runs second fills the pager.
     */
    var profileAdapter: CarouselPagerAdapter<CarouselImageProfileFragment>? = null
    lateinit var selectionListener: PlaybackListener
    var awaitingSelection = false
    /**
     * Nullable because the profiles observer can fire before onCreateView has found the pager.
     */
    var viewPager: ViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedViewModel = ViewModelProvider(requireActivity()).get(SharedViewModel::class.java)
        // The observer is tied to the fragment's lifecycle, not the view's, so it can run while no
        // view exists.
        sharedViewModel.profiles.observe(this, {
            it?.let { profiles ->
                val fragmentsList: MutableList<CarouselImageProfileFragment> = mutableListOf<CarouselImageProfileFragment>()
                for (i in 0 until profiles.size) {
                    val page = CarouselImageProfileFragment.newInstance(i, 1, profiles[i],
                        ChooseProfileClickListener(this))
                    fragmentsList.add(page)
                }
                profileAdapter = CarouselPagerAdapter(childFragmentManager, fragmentsList)
                // The safe call skips this when there is no view yet; onCreateView then picks up
                // profileAdapter.
                viewPager?.adapter = profileAdapter
                // An empty list still installs an empty adapter before the lesson is closed.
                if (profiles.isEmpty()) {
                    selectionListener.onLessonClosed()
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the activity is not a PlaybackListener.
        selectionListener = context as PlaybackListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_lessons_choose_profile, container, false)
        viewPager = view.findViewById(R.id.viewpager_carousel)
        viewPager!!.setPageTransformer(false, CarouselPageTransformer())
        // Keeps four pages on each side of the current one alive.
        viewPager!!.offscreenPageLimit = 4
        viewPager!!.adapter = profileAdapter
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Only a settled pager with a pending request commits a choice, so scrolls made
                // mid-swipe or without a request are ignored.
                if (awaitingSelection && state == ViewPager.SCROLL_STATE_IDLE) {
                    sharedViewModel.profileIndex = viewPager!!.currentItem
                    selectionListener.onReady()
                    awaitingSelection = false
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                    positionOffsetPixels: Int) = Unit

            override fun onPageSelected(position: Int) = Unit

        })
        // Requires history to be loaded and dayIndex to be a valid index into it. Otherwise this
        // throws.
        val lessonDay = sharedViewModel.history.value!![sharedViewModel.dayIndex]
        val imageView = view.findViewById<ImageView>(R.id.iv_day)
        imageView.setImageDrawable((resources.getDrawable(lessonDay.imageResId, null)))
        view.findViewById<TextView>(R.id.tv_day_description).text = lessonDay.description
        return view
    }

    override fun handleBackPress(): Boolean {
            // Reading handleBackPress has a side effect: it releases the screen. It always returns true.
            selectionListener.onLessonClosed()
            return true
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // A profileIndex of -1 means nothing was chosen, so the pager keeps its position.
        if (sharedViewModel.profileIndex != -1) {
            viewPager!!.setCurrentItem(sharedViewModel.profileIndex)
        }
    }

    override fun onViewDestroyed() = Unit

    override fun onCloseClick() {
        selectionListener.onLessonClosed()
    }

    override fun initScreen() = Unit
}

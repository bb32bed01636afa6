/*
 * One pager page for a video day. Its title, description and image are found by resource name
 * built from dayNumber, and its play button hands dayIndex to a StudyDayListener. Every change to
 * the shared history stores in the VideoDayTracker singleton whether the newest lesson day reached
 * its last step, then redraws the lock state. onResume redraws it too. The page is locked, meaning
 * greyed with play hidden, when dayNumber is not positive or is above the tracker's lastVideoDay.
 */
package app.lessons.pages

import android.content.Context
import android.content.res.Resources
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.lesson.LessonDay
import app.lessons.details.LessonDaysFragment
import app.player.PlayerViewModel
import app.player.VideoDayTracker
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.customView.ProgressCircular
import com.evnovio.belraro.gui.extended.ExtApplication

class DayPageFragment : Fragment() {

    private lateinit var viewModel: PlayerViewModel
    /**
     * Null on re-created pages. The click handler then uses the parent LessonDaysFragment's
     * listener.
     */
    @JvmField var navigator: StudyDayListener? = null
    private lateinit var progressBar: ProgressCircular
    private lateinit var progressText: TextView
    private lateinit var playButton: ImageButton
    private lateinit var dayImage: ImageView
    private lateinit var backgroundCircle: ImageView
    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    /**
     * A single shared instance, so every video page reads and writes the same tracker state.
     */
    private lateinit var completionState: VideoDayTracker
    /**
     * dayIndex is what the listener receives. dayNumber drives the resource names and the lock
     * check.
     */
    @JvmField var dayIndex = -1
    @JvmField var dayNumber = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page the system re-creates gets its day back from its saved state; the adapter sets
        // these fields only on the pages it makes.
        if (savedInstanceState != null) {
            dayIndex = savedInstanceState.getInt("dayIndex", dayIndex)
            dayNumber = savedInstanceState.getInt("dayNumber", dayNumber)
        }
        viewModel = ViewModelProvider(requireActivity()).get(PlayerViewModel::class.java)
        completionState = VideoDayTracker.instance
        viewModel.history.observe(this, object : Observer<MutableList<LessonDay>> {
            override fun onChanged(history: MutableList<LessonDay>?) {
                if (history != null) {
                    // Only the last history entry is read. An empty list throws here.
                    completionState.videoWatched = history[history.size - 1].isLastStep()
                    // LiveData calls observers only once the lifecycle is at least started, which
                    // is after onCreateView, so the views used here are already set.
                    refreshCompletion()
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_page_day_of_lesson, container, false)
        titleView = view.findViewById(R.id.tv_day_title)
        descriptionView = view.findViewById(R.id.tv_day_description)
        backgroundCircle = view.findViewById(R.id.iv_background_circle)
        dayImage = view.findViewById(R.id.iv_image_day)
        progressBar = view.findViewById(R.id.progress_circular)
        progressBar.visibility = View.INVISIBLE
        progressText = view.findViewById(R.id.tv_progress)
        progressText.visibility = View.INVISIBLE
        playButton = view.findViewById(R.id.btn_play_day)
        playButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A re-created page has no navigator of its own and uses its menu's.
                (navigator ?: (parentFragment as LessonDaysFragment).pagerAdapter.studyDayListener).onVideoDayChosen(dayIndex)
            }
        })
        val context: Context = ExtApplication.getAppContext()

        val resources: Resources = context.getResources()
        // dayNumber 3 gives "d103_title" and 12 gives "d112_title". If the name is missing,
        // getIdentifier returns 0 and getString throws.
        val titleId: Int = getResourceId("d1" + padNumber(dayNumber) + "_title", "string")
        titleView.text = resources.getString(titleId)

        val descriptionId: Int = getResourceId("d1" + padNumber(dayNumber) + "_description", "string")
        descriptionView.text = resources.getString(descriptionId)

        playButton.visibility = View.VISIBLE
        backgroundCircle.visibility = View.VISIBLE
        // dayNumber 3 gives "png_day_103".
        val imageId: Int = getResourceId("png_day_1" + padNumber(dayNumber), "drawable")
        val drawable: Drawable? = context.getResources().getDrawable(imageId, null)
        dayImage.setImageDrawable(drawable)
        return view
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("dayIndex", dayIndex)
        outState.putInt("dayNumber", dayNumber)
    }

    private fun padNumber(number: Int): String {
        // 7 gives "07" and 12 gives "12". A negative number such as -1 also takes the first branch
        // and gives "0-1".
        return if (number < 10) "0$number" else "" + number
    }

    /**
     * Looks the name up in the application's own package, so the result is 0 when no resource of
     * that name and type exists.
     */
    private fun getResourceId(name: String?, type: String?): Int {
        return ExtApplication.getAppContext()!!.getResources().getIdentifier(
            name, type, ExtApplication.getAppContext()!!
                .getPackageName()
        )
    }

    /**
     * Each colour row becomes 0.3·R + 0.59·G + 0.11·B and alpha is kept, which turns the image
     * grey.
     */
    private val grayscaleMatrix = floatArrayOf(
        0.3f, 0.59f, 0.11f, 0f, 0f,
        0.3f, 0.59f, 0.11f, 0f, 0f,
        0.3f, 0.59f, 0.11f, 0f, 0f,
        0.0f, 0.0f, 0.0f, 1f, 0f
    )

    // Shows the day as locked (grayscale) unless it is within the unlocked range
    private fun refreshCompletion() {
        // Runs before lastVideoDay is read, so the comparison below uses the tracker's state after
        // this call.
        completionState.recordVideoDay()

        // Days above lastVideoDay, and non-positive numbers such as the default -1, are shown
        // locked.
        if (dayNumber > completionState.lastVideoDay || dayNumber <= 0){
            dayImage.setColorFilter(ColorMatrixColorFilter(grayscaleMatrix))
            // Half-transparent on top of the grey filter.
            dayImage.imageAlpha = 128
            progressText.visibility = View.VISIBLE
            progressText.text = getString(R.string.tv_day_not_complete)
            playButton.visibility = View.INVISIBLE
            backgroundCircle.visibility = View.INVISIBLE
        }else{
            dayImage.clearColorFilter()
            dayImage.imageAlpha = 255
            progressText.visibility = View.INVISIBLE
            playButton.visibility = View.VISIBLE
            backgroundCircle.visibility = View.VISIBLE
        }

    }

    override fun onResume() {
        super.onResume()
        // The tracker is shared by all pages, so the lock state is recomputed each time the page
        // comes back into view.
        refreshCompletion()
    }
}

/*
 * One pager page for a lesson day that either opens the day or first downloads its data. onCreate
 * takes the day from the activity-shared history by dayIndex and keeps it up to date through an
 * observer. A tap on play either hands the day to the navigator or starts a LessonDownloader. The
 * downloader's listener posts messages to progressHandler, which updates the circular progress,
 * text and button. isDownloading and downloadProgress live on the fragment, not the view, so
 * onResume can redraw a running download. onResume also greys out a day whose previous day has not
 * reached its last step.
 */
package app.lessons.pages

import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.lesson.LessonDay
import app.lesson2.LessonDownloader
import app.lessons.details.LessonDaysFragment
import app.lesson2.LessonStorage
import app.player.PlayerViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.customView.ProgressCircular
import com.evnovio.belraro.gui.extended.ExtApplication
import com.yandex.metrica.YandexMetrica
import java.util.Locale

class DayDownloadFragment : Fragment() {

    private lateinit var viewModel: PlayerViewModel
    /**
     * Set by whoever creates the page. When it is null, the click handler uses the parent
     * LessonDaysFragment's listener instead.
     */
    @JvmField var navigator: StudyDayListener? = null
    /**
     * Becomes null only when the observer sees dayIndex equal to the history size. The later
     * lesson!! reads then throw.
     */
    var lesson: LessonDay? = null
    private lateinit var progressBar: ProgressCircular
    private lateinit var progressText: TextView
    private lateinit var playButton: ImageButton
    private lateinit var dayImage: ImageView
    private lateinit var backgroundCircle: ImageView
    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var progressHandler: Handler
    /**
     * Both values outlive a re-created view, and onResume redraws the progress UI from them.
     */
    private var isDownloading = false
    private var downloadProgress = 0
    /**
     * Zero-based position in the history. Analytics report it plus one.
     */
    @JvmField var dayIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page the system re-creates gets its index back from its saved state.
        if (savedInstanceState != null) dayIndex = savedInstanceState.getInt("dayIndex", dayIndex)
        viewModel = ViewModelProvider(requireActivity()).get(PlayerViewModel::class.java)
        // dayIndex must be set before the fragment is created (or restored above): the default of
        // -1, or an index past the end, throws here, as does a history with no value.
        lesson = viewModel.history.value!![dayIndex]
        // Tied to the fragment's lifecycle, not the view's, so lesson stays current while the page
        // is kept off-screen.
        viewModel.history.observe(this, object : Observer<MutableList<LessonDay>> {
            override fun onChanged(history: MutableList<LessonDay>?) {
                if (history != null) {
                    // Reads viewModel.history.value instead of the history argument. When dayIndex
                    // equals the size, lesson becomes null. Any larger index throws.
                    lesson = if (viewModel.history.value!!.size == dayIndex) {
                        null
                    } else {
                        viewModel.history.value!![dayIndex]
                    }
                }
            }
        })
        // Message codes: 1 = progress, 0 = success, -1 = error (obj holds the error code)
        progressHandler = Handler(
            Handler.Callback { msg ->
                when (msg.what) {
                    1 -> {
                        // Expects a boxed Int in obj. onProgress always sends one.
                        val progress = msg.obj as Int
                        downloadProgress = progress
                        progressBar.progress = progress
                        // The template inserts the number first and String.format then turns %%
                        // into a single %, so 42 shows as "42%".
                        progressText.text =
                            String.format(Locale.getDefault(), "$progress%%")
                    }

                    0 -> {
                        progressText.visibility = View.INVISIBLE
                        playButton.visibility = View.VISIBLE
                        progressBar.visibility = View.INVISIBLE
                        // Clears the seeking flag that the click handler set when the download
                        // began.
                        viewModel.seeking = false
                        isDownloading = false
                    }

                    -1 -> {
                        progressText.visibility = View.INVISIBLE
                        playButton.visibility = View.VISIBLE
                        progressBar.visibility = View.INVISIBLE
                        viewModel.seeking = false
                        isDownloading = false
                        // Another boxed Int, put there by onError.
                        val errorCode = msg.obj as Int
                        // Any error code other than -1, -2 or -3 resets the UI without showing a
                        // toast. The view's context is used, as the page may be detached by now.
                        val context = progressText.context
                        val message = when(errorCode){
                            -2 -> context.getString(R.string.toast_loading_filed_file_system)
                            -3 -> context.getString(R.string.toast_loading_filed_space)
                            -1 -> context.getString(R.string.toast_loading_filed_server)
                            else -> null
                        }
                        if(message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

                    }
                }
                true
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_page_day_of_lesson, container, false)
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

            override fun onClick(v: View?) {
                // Builds the JSON payload by string concatenation, so dayIndex 0 reports
                // {"Lesson":"1"}.
                YandexMetrica.reportEvent("ADAPT_LESSON_START", "{\"Lesson\":\"" + (dayIndex + 1) + "\"}")
                var bundle: Bundle = Bundle()
                bundle.putString("Lesson", (dayIndex + 1).toString())
                // Throws if the application context is not yet available.
                FirebaseAnalytics.getInstance(ExtApplication.getAppContext()!!).logEvent("ADAPT_LESSON_START", bundle)

                // Already downloaded: open the day directly
                if (lesson!!.dataSource != null) {
                    // A re-created page has no navigator of its own and uses its menu's.
                    (navigator ?: (parentFragment as LessonDaysFragment).pagerAdapter.studyDayListener).onSoundDayChosen(dayIndex)
                    return
                }
                // From here until the handler gets 0 or -1, the page counts as downloading. Play
                // is hidden, so a second tap cannot start another task.
                viewModel.seeking = true
                isDownloading = true
                downloadProgress = 0
                if (progressText != null) {
                    progressText.text = String.format(
                        Locale.getDefault(),
                        "$downloadProgress%%"
                    )
                }
                progressBar.progress = 0
                progressBar.visibility = View.VISIBLE
                progressText.visibility = View.VISIBLE
                playButton.visibility = View.INVISIBLE
                // The downloader is keyed by the day's numberOfDay, not by its position dayIndex.
                val task = LessonDownloader(
                        lesson!!.numberOfDay,
                        object : LessonStorage.DownloadListener {
                            override fun onProgress(progress: Int) {
                                // Skips values the bar already shows, so repeated identical
                                // reports do not flood the handler.
                                if (progressBar.progress != progress) {
                                    val message = progressHandler.obtainMessage(1, progress)
                                    progressHandler.sendMessage(message)
                                }
                            }

                            override fun onError(code:Int) {
                                val message = progressHandler.obtainMessage(-1, code)
                                progressHandler.sendMessage(message)
                            }

                            override fun onSuccess() {
                                progressHandler.sendEmptyMessage(0)
                            }

                        })
                task.start()
            }
        })
        // Throws if the observer has set lesson to null before the view is built.
        titleView.text = lesson!!.title
        descriptionView.text = lesson!!.description
        playButton.visibility = View.VISIBLE

        backgroundCircle.visibility = View.VISIBLE
        // The drawable is loaded without a theme.
        dayImage.setImageDrawable(
            resources.getDrawable(
                lesson!!.imageResId,
                null
            )
        )

        return view
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate when the system re-creates the page.
        outState.putInt("dayIndex", dayIndex)
    }

    /**
     * Each colour row becomes 0.3·R + 0.59·G + 0.11·B and alpha is kept. Pure red (255, 0, 0)
     * turns into grey of about 77.
     */
    private val grayscaleMatrix = floatArrayOf(
        0.3f, 0.59f, 0.11f, 0f, 0f,
        0.3f, 0.59f, 0.11f, 0f, 0f,
        0.3f, 0.59f, 0.11f, 0f, 0f,
        0.0f, 0.0f, 0.0f, 1f, 0f
    )

    override fun onResume() {
        super.onResume()
        // Puts the running download's progress back on a view built after the download started.
        if(isDownloading){
            progressText.visibility = View.VISIBLE
            playButton.visibility = View.INVISIBLE
            progressText.text = String.format(
                Locale.getDefault(),
                "$downloadProgress%%"
            )
            progressBar.visibility = View.VISIBLE
            progressBar.progress = downloadProgress
        }
        // Lock the day until the previous one is completed
        if((dayIndex != 0)&&(dayIndex != viewModel.history.value!!.size)&&!viewModel.history.value!![dayIndex-1].isLastStep()){
            dayImage.colorFilter = ColorMatrixColorFilter(grayscaleMatrix)
            // Half-transparent on top of the grey filter.
            dayImage.imageAlpha = 128
            progressText.visibility = View.VISIBLE
            progressText.text = getString(R.string.tv_day_not_complete)
            playButton.visibility = View.INVISIBLE
            backgroundCircle.visibility = View.INVISIBLE
        } else {
            // Not locked (any more): a lock shown before goes, the download state above stays.
            dayImage.clearColorFilter()
            dayImage.imageAlpha = 255
            backgroundCircle.visibility = View.VISIBLE
            if (!isDownloading) {
                progressText.visibility = View.INVISIBLE
                playButton.visibility = View.VISIBLE
            }
        }
    }
}

/*
 * Runs the lessons flow as one activity that swaps fragments: the lesson-day menu, profile choice,
 * step-by-step audio playback, a practice and video screen, video recording, and a settings tab.
 * Fragments and player components reach it through the listener interfaces it implements. Each
 * callback replaces the shown fragment, sets the integer `mode` and shows or hides the bottom
 * menu. Lesson state lives in a SharedViewModel scoped to this activity: profiles, lesson history,
 * dayIndex, profileIndex, the ExoPlayer and the lesson being played (watchRecord). Visits,
 * finishes and stops are reported to both YandexMetrica and Firebase.
 */
package com.evnovio.belraro.gui.activities.lessons

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Toast
import app.player.ControlListener
import app.player.PlayerEventListener as LessonPlayerListener
import app.player.OverlayListener
import app.player.PlaybackListener
import app.player.ProgressListener
import app.player.Refreshable
import app.player.PlayerViewModel as SharedViewModel
import app.player.SurfaceListener
import app.player.ViewListener
import app.lessons.details.ChooseProfileFragment
import app.lessons.details.ChooseProfileVideoFragment
import app.lessons.details.DayDetailsFragment
import app.lessons.details.LessonDaysFragment
import app.lessons.details.LessonSettingsFragment
import app.lessons.details.PlaySoundsFragment
import app.lessons.details.PlayVideoFragment
import app.lessons.details.RecordVideoFragment
import app.permission.ui.ToolbarActivity
import app.lesson2.LessonStorage
import app.profile.Settings
import app.brararen.ProfileIcons as HeadsetDialogs
import app.audio.belraro.BelraroRenderersFactory
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Util
import com.google.firebase.analytics.FirebaseAnalytics
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.extended.ExtApplication
import com.yandex.metrica.YandexMetrica
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Observer
import java.io.File
import java.util.Collections
import java.util.Random

/**
 * Every screen change goes through showFragment. The home radio button re-shows the screen
 * recorded in `mode`, so each callback must set `mode` before it checks that button.
 */
class LessonsActivity : ToolbarActivity(), ControlListener,
    PlaybackListener,
    ProgressListener,
    ViewListener,
    OverlayListener,
    Refreshable,
    SurfaceListener {

    /**
     * Assigned in onCreate before any observer or callback can run; lateinit, so reading it
     * earlier throws.
     */
    private lateinit var sharedViewModel: SharedViewModel
    lateinit var progressBar: ProgressBar
    lateinit var menuLayout: View
    lateinit var homeRadio: RadioButton
    lateinit var settingsRadio: RadioButton
    /**
     * Values as used here: 0 is profile choice or the initial menu, 1 is sound playback, 2 is
     * practice, 3 is the video player and 4 is recording. MenuCheckedListener reads it to decide
     * which screen to restore.
     */
    var mode = 0
    /**
     * Read once when the activity is constructed; onDestroy reads the subscription value from it.
     */
    val subscriptionData = ExtApplication.instance.subscriptionState

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so its views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_lessons)
        super.onCreate(savedInstanceState)
        val settings = Settings.instance
        // Formula type 4 is set on every visit; onDestroy also moves types 5 and 6 back to 4 when
        // the subscription state is not 1.
        settings.setFormulaType(4)
        YandexMetrica.reportEvent("ADAPT_LESSON_VISIT")
        val firebaseAnalytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext())
        firebaseAnalytics.logEvent("ADAPT_LESSON_VISIT", null)
        // The first-lessons flag is cleared only when it holds true: it is persisted as false and
        // the LiveData is updated. A null or false value is left as it is.
        if (LessonStorage.firstLessonsLive.value != null) {
            if (LessonStorage.firstLessonsLive.value!!) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext())
                prefs.edit().putBoolean("Shared Preference First Lessons", false).apply()
                LessonStorage.firstLessonsLive.value = false
            }
        }
        sharedViewModel = ViewModelProvider(this).get(SharedViewModel::class.java)
        // Each non-null history emission redraws the day progress bar for the current dayIndex.
        sharedViewModel.history.observe(this, Observer { days ->
            days?.let {
                updateProgressBar()
            }
        })
        // Runs when a lesson finishes: reports the finish, moves to the next day, returns to the
        // menu through onHide and opens a sound quiz.
        sharedViewModel.finished.observe(this, Observer { finish ->
            if (finish != null && finish) {
                // Lesson numbers in events are 1-based, while dayIndex is the 0-based index into
                // history. For example, dayIndex 2 is reported as lesson 3.
                val day = sharedViewModel.dayIndex + 1

                YandexMetrica.reportEvent("ADAPT_LESSON_FINISH", "{\"Lesson\":\"" + day + "\"}")
                val bundle = Bundle()
                bundle.putString("Lesson", day.toString())
                val firebaseAnalytics =
                    FirebaseAnalytics.getInstance(ExtApplication.getAppContext())
                firebaseAnalytics.logEvent("ADAPT_LESSON_FINISH", bundle)

                // dayIndex is incremented only after the finish events, so they carry the number
                // of the lesson that just ended.
                sharedViewModel.dayIndex++
                onHide()

                // Picks four distinct steps that have both an image and a sound for the test
                var isCollision: Boolean
                // Each draw is in [0, stepCount). A repeated index is rejected, and a step that
                // lacks an image or a sound is skipped and may be drawn again. For example, the
                // draws 3, 7, 3, 5, 1 give the indices [3, 7, 5, 1] if all four steps have both
                // files.
                val random = Random()
                val quizIntent = sharedViewModel.watchRecord!!.let { lesson ->
                    val stepCount = lesson.stepTitles.size
                    // The three lists grow together, so imagePaths[i] and soundPaths[i] always
                    // belong to the same step, indices[i].
                    val indices = ArrayList<Int>()
                    val imagePaths = ArrayList<String>()
                    val soundPaths = ArrayList<String>()
                    while (indices.size != 4) {
                        val value = random.nextInt(stepCount)
                        isCollision = value in indices
                        if (!isCollision) {
                            val image = sharedViewModel.watchRecord!!.getStepImagePath(value)
                            val audio = sharedViewModel.watchRecord!!.getStepAudioPath(value)
                            if (audio != null && image != null) {
                                imagePaths.add(image)
                                soundPaths.add(audio)
                                indices.add(value)
                            }
                        }
                    }
                    // TestSoundActivity receives the paired lists under "image_path" and
                    // "sound_path", in the same order.
                    Intent(this, TestSoundActivity::class.java).also { intent ->
                        intent.putExtra("image_path", imagePaths)
                        intent.putExtra("sound_path", soundPaths)
                    }
                }
                startActivity(quizIntent)

                // Resetting to false keeps the observer from running the finish logic again when
                // LiveData re-delivers its last value, for example to a new observer after the
                // activity is recreated.
                sharedViewModel.finished.value = false
            }
        })

        progressBar = findViewById(R.id.progress_day)
        progressBar.max = 100
        menuLayout = findViewById(R.id.layout_menu)
        homeRadio = findViewById(R.id.rbtn_menu_home)
        // Kind 0 is the home button and kind 1 is the settings button.
        homeRadio.setOnCheckedChangeListener(MenuCheckedListener(0, this))
        settingsRadio = findViewById(R.id.rbtn_menu_settings)
        settingsRadio.setOnCheckedChangeListener(MenuCheckedListener(1, this))

        configureToolbar(true, false, false)
        setTitleRes(R.string.tv_lessons_title)
        showLessonMenuScreen()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Needs the subscription LiveData to hold a value, because `!!` throws on null. When the
        // state is not 1, the denoiser is turned off and formula types 5 and 6 fall back to 4;
        // other formula types are kept.
        val subscription = subscriptionData.subscriptionLiveData.value!!
        if (subscription.state != 1) {
            val settings = Settings.instance
            settings.setDenoiserFlag(false)
            if (settings.getFormulaType() == 5 || settings.getFormulaType() == 6) {
                settings.setFormulaType(4)
            }
        }
    }

    override fun onPlay() {
        // Without saved profiles, a toast is shown and neither the screen nor `mode` changes.
        if (sharedViewModel.profiles.value!!.isEmpty()) {
            val msg =
                Toast.makeText(this, getString(R.string.toast_no_save_profiles), Toast.LENGTH_SHORT)
            msg.show()
            return
        }
        // `mode` is set before the home button is checked, because checking it fires
        // MenuCheckedListener, which shows the screen for the current mode. Here that is
        // showPracticeScreen. If home is already checked, no listener call happens.
        mode = 2
        homeRadio.isChecked = true
        settingsRadio.isChecked = false
        menuLayout.visibility = View.VISIBLE
    }

    override fun onPauseLesson() {
        if (sharedViewModel.profiles.value!!.isEmpty()) {
            val msg =
                Toast.makeText(this, getString(R.string.toast_no_save_profiles), Toast.LENGTH_SHORT)
            msg.show()
            return
        }
        // `mode` is left unchanged, so checking home re-shows the current screen; for example,
        // mode 1 shows PlaySoundsFragment again.
        updateProgressBar()
        homeRadio.isChecked = true
        settingsRadio.isChecked = false
        menuLayout.visibility = View.VISIBLE
    }

    override fun onShow() {
        // Releases the player before returning to profile choice in mode 0.
        sharedViewModel.release()
        mode = 0
        showFragment(ChooseProfileFragment(), false)
    }

    override fun onHide() {
        val day = sharedViewModel.dayIndex + 1
        // The step is the last played step of the current lesson, or -1 when no lesson has been
        // loaded.
        val stepIndex = sharedViewModel.watchRecord?.progress ?: -1
        YandexMetrica.reportEvent(
            "ADAPT_LESSON_STOP",
            "{\"Lesson\":\"" + day + "\",\"Step\":\"" + stepIndex + "\"}"
        )
        val bundle = Bundle()
        bundle.putString("Lesson", day.toString())
        bundle.putString("Step", stepIndex.toString())
        val firebaseAnalytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext())
        firebaseAnalytics.logEvent("ADAPT_LESSON_STOP", bundle)

        // Releases the player only after the stop event has read watchRecord's progress.
        sharedViewModel.release()
        showLessonMenuScreen()
    }

    /**
     * Reports the same stop event as onHide but does not call sharedViewModel.release().
     */
    override fun onLessonClosed() {
        val day = sharedViewModel.dayIndex + 1
        val stepIndex = sharedViewModel.watchRecord?.progress ?: -1
        YandexMetrica.reportEvent(
            "ADAPT_LESSON_STOP",
            "{\"Lesson\":\"" + day + "\",\"Step\":\"" + stepIndex + "\"}"
        )
        val bundle = Bundle()
        bundle.putString("Lesson", day.toString())
        bundle.putString("Step", stepIndex.toString())
        val firebaseAnalytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext())
        firebaseAnalytics.logEvent("ADAPT_LESSON_STOP", bundle)

        showLessonMenuScreen()
    }

    override fun onReady() {
        // A route of 0 opens the headset-missing dialog, and no player is built.
        if (sharedViewModel.audioRouter.getRoute() == 0) {
            HeadsetDialogs.openHeadsetMissing(this)
            return
        }

        val viewModel = sharedViewModel
        // This indexes the profile list directly, so profileIndex must be within it.
        val profile = viewModel.profiles.value!![viewModel.profileIndex]
        // dayIndex must also be a valid index into history.
        val lesson = viewModel.history.value!![viewModel.dayIndex]
        val context = ExtApplication.getAppContext()
        // The renderers factory is built with the chosen profile, so this player stays bound to
        // that profile until onReady builds a new one.
        val player = ExoPlayer.Builder(context, BelraroRenderersFactory(context, profile)).setTrackSelector(DefaultTrackSelector(context)).build()
        viewModel.player = player
        val listener = LessonPlayerListener(viewModel, lesson)
        player.addListener(listener)
        // Finish handling, onHide and onLessonClosed read this lesson for their event data.
        viewModel.watchRecord = lesson
        // Continues after the last played step unless the lesson is already completed
        val startIndex = if (!lesson.isLastStep() && lesson.progress != -1) lesson.progress + 1 else 0
        // After the last step, playback wraps to the first step instead of stopping.
        viewModel.player!!.setRepeatMode(Player.REPEAT_MODE_ALL)
        val lessonPlayer = viewModel.player!!
        val userAgent = Util.getUserAgent(context, ExtApplication.getAppContext().packageName)
        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
        val playlist = ConcatenatingMediaSource()
        // Each step becomes one playlist item in step order, so a playlist index equals a step
        // index. Every step must have an audio path, because `!!` throws on null.
        for (i in 0 until lesson.stepTitles.size) {
            val loadErrorPolicy = DefaultLoadErrorHandlingPolicy()
            val uri = Uri.fromFile(File(lesson.getStepAudioPath(i)!!))
            val extractors = DefaultExtractorsFactory()
            val source: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractors).setLoadErrorHandlingPolicy(loadErrorPolicy).setContinueLoadingCheckIntervalBytes(ProgressiveMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES).createMediaSource(MediaItem.fromUri(uri))
            // Appends the step's sound to the end of the playlist
            synchronized(playlist) {
                playlist.addMediaSources(playlist.size, Collections.singletonList(source))
            }
        }
        lessonPlayer.prepare(playlist)
        // C.TIME_UNSET starts the chosen item at its default position.
        viewModel.player!!.seekTo(startIndex, C.TIME_UNSET)
        viewModel.player!!.setPlayWhenReady(true)
        // Publishes the starting step to observers of currentStep.
        viewModel.currentStep.value = startIndex

        mode = 1
        showFragment(PlaySoundsFragment(), false)
    }

    override fun onTick() {
        openVideo()
    }

    override fun onNext() {
        // Ends the whole activity, not just the current screen.
        finish()
    }

    override fun onPrevious() {
        showFragment(DayDetailsFragment(), true)
    }

    override fun onShowSettings() {
        showRecordScreen()
    }

    override fun onShowLessonMenu() {
        showLessonMenuScreen()
    }

    override fun onCloseVideo() {
        // The bar is reset to 0 before returning to the practice screen.
        progressBar.progress = 0
        showPracticeScreen()
    }

    override fun onOverlayShow() {
        // The bar's max is set to 100 in onCreate, so the percent maps directly onto it.
        progressBar.progress = sharedViewModel.getProgressPercent()
    }

    override fun onOverlayHide() {
        // Checking home fires MenuCheckedListener only if home was unchecked, which re-shows the
        // screen for `mode`.
        homeRadio.isChecked = true
        settingsRadio.isChecked = false
    }

    override fun onPlaybackTick() {
        progressBar.progress = sharedViewModel.getProgressPercent()
    }

    override fun refresh() {
        menuLayout.visibility = View.VISIBLE
        showPracticeScreen()
    }

    // Implementation

    fun showRecordScreen() {
        mode = 4
        // The bottom menu is hidden while recording.
        menuLayout.visibility = View.GONE
        showFragment(RecordVideoFragment(), false)
    }

    fun showPracticeScreen() {
        mode = 2
        showFragment(ChooseProfileVideoFragment(), false)
    }

    fun showLessonMenuScreen() {
        // Both buttons are cleared so that the next check of home counts as a change and fires its
        // listener. Unchecking alone does nothing, because the listener acts only on a check.
        homeRadio.isChecked = false
        settingsRadio.isChecked = false
        mode = INITIAL_STATE
        showFragment(LessonDaysFragment(), false)
        menuLayout.visibility = View.GONE
    }

    fun updateProgressBar() {
        val lastDayIndex = sharedViewModel.dayIndex
        // A negative dayIndex means no lesson is selected, so the bar is left unchanged.
        if (lastDayIndex < 0)
            return

        val history = sharedViewModel.history.value!!
        val lastDay = history[lastDayIndex]

        // The progress is scaled by the index of the last step. For example, progress 2 in a
        // five-step lesson gives 2 / 4 = 0.5, so the bar shows 50.
        val fraction = lastDay.progress.toDouble() / (lastDay.stepTitles.size - 1)
        progressBar.progress = (fraction * progressBar.max).toInt()
    }

    /**
     * Each button unchecks the other when it becomes checked, so at most one stays checked. Calls
     * for an unchecked button are ignored.
     */
    private class MenuCheckedListener(
        private val kind: Int, private val owner: LessonsActivity
    ) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
            when (kind) {
                0 -> {
                    if (checked) {
                        owner.settingsRadio.isChecked = false
                        when (owner.mode) {
                            1 -> {
                                // The mode is already 1; the sound playback fragment is shown
                                // again.
                                owner.mode = 1
                                owner.showFragment(PlaySoundsFragment(), false)
                            }
                            2 -> owner.showPracticeScreen()
                            3 -> owner.openVideo()
                            4 -> owner.showRecordScreen()
                            else -> {
                                owner.mode = 0
                                owner.showFragment(ChooseProfileFragment(), false)
                            }
                        }
                    }
                }
                1 -> {
                    if (checked) {
                        owner.homeRadio.isChecked = false
                        owner.showFragment(LessonSettingsFragment(), false)
                    }
                }
            }
        }
    }

    fun openVideo() {
        // The video is looked up by the 1-based lesson number, dayIndex + 1.
        val videoPath = LessonStorage.instance.getVideoPath(sharedViewModel.dayIndex + 1)
        val videoExists = File(videoPath).exists()
        if (!videoExists) {
            val msg =
                Toast.makeText(this, getString(R.string.toast_no_save_video_file), Toast.LENGTH_SHORT)
            msg.show()
            return
        }

        // Mode 3 is set only when the video file exists, so a missing file leaves the current
        // screen and mode unchanged.
        mode = 3
        showFragment(PlayVideoFragment(), false)
    }

    companion object {
        /**
         * The value 0 matches the mode that MenuCheckedListener's else branch sets when it opens
         * profile choice.
         */
        const val INITIAL_STATE = 0
    }
}

/*
 * Shows the current lesson step from an activity-shared PlayerViewModel and lets the user play or
 * pause, jump between player windows, set the output gain and denoiser flag, and watch playback
 * progress. onAttach takes the host as a ViewListener, onCreate picks the profile and registers
 * the LiveData observers, onCreateView binds the views, and onResume starts a 100 ms progress poll
 * that onPause stops. The play/pause toggle's tag is a one-shot flag: code that changes the toggle
 * sets the tag first, so ToggleCheckListener clears the flag instead of calling togglePlayback.
 * Observers are bound to the fragment lifecycle, so their callbacks arrive only once it is
 * started, after the views are bound.
 */
package app.lessons.details

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.brararen.AppUtils
import app.permission.ui.ScreenFragment
import app.player.PlayerViewModel
import app.player.ViewListener
import app.profile.Settings
import com.google.android.exoplayer2.C
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.customView.CircularSeekBar
import com.evnovio.belraro.gui.customView.ProgressCircular
import com.evnovio.belraro.models.profile.Profile

/**
 * Sound-listening screen for lessons.
 * Shows the current step info and lets the user play/pause + navigate between steps.
 */
class PlaySoundsFragment : ScreenFragment() {
    private lateinit var listener: ViewListener
    /**
     * Obtained from the activity's ViewModelProvider, so every fragment of the same activity gets
     * this same instance.
     */
    private lateinit var viewModel: PlayerViewModel
    private lateinit var profile: Profile

    private lateinit var gainSeekBar: CircularSeekBar
    private lateinit var soundImage: ImageView
    private lateinit var soundTitle: TextView
    private lateinit var nextButton: ImageButton
    private lateinit var prevButton: ImageButton
    private lateinit var playPauseToggle: ToggleButton
    /**
     * Its alpha is reset to 1 on resume and on each user play/pause tap, and a DimViewTask is
     * posted 3000 ms after each reset.
     */
    lateinit var playPauseLayout: View
    /**
     * Nullable so progressUpdater can check it before writing progress.
     */
    private var progressCircular: ProgressCircular? = null

    private val profileSettings: Settings = Settings.instance

    /**
     * Used both for the first post in onResume and for every repost inside progressUpdater.
     */
    private val updateIntervalMs: Long = 100
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private val handler = Handler()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host context does not implement ViewListener.
        listener = context as ViewListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(PlayerViewModel::class.java)
        // Unchecked cast; it fails if profiles holds no value yet.
        val profiles = viewModel.profiles.value as List<Profile>
        // The profile is resolved here because onCreateView reads it and always runs after
        // onCreate; profileIndex must be a valid index into profiles.
        profile = profiles[viewModel.profileIndex]

        // With three step titles, lastStep is 2: step 0 hides prev, step 2 hides next, step 1
        // shows both. With a single title, step 0 takes the first branch, so next stays visible.
        viewModel.currentStep.observe(this, object : Observer<Int> {
            override fun onChanged(value: Int?) {
                if (value != null) {
                    soundImage.setImageURI(Uri.parse(viewModel.watchRecord!!.getStepImagePath(value)))
                    soundTitle.text = viewModel.watchRecord!!.stepTitles[value]

                    if (!playPauseToggle.isChecked) {
                        // The tag is set before isChecked so that the change listener clears the
                        // flag and does not call togglePlayback again.
                        playPauseToggle.tag = true
                        playPauseToggle.isChecked = true
                    }

                    val lastStep = viewModel.watchRecord!!.stepTitles.size - 1
                    if (value == 0) {
                        prevButton.visibility = View.INVISIBLE
                        nextButton.visibility = View.VISIBLE
                    } else if (value == lastStep) {
                        prevButton.visibility = View.VISIBLE
                        nextButton.visibility = View.INVISIBLE
                    } else {
                        prevButton.visibility = View.VISIBLE
                        nextButton.visibility = View.VISIBLE
                    }
                }
            }

        })

        viewModel.noContent.observe(this, object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                // A null or false value is ignored; only true hides the screen.
                if (value != null && value) {
                    listener.onHide()
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_lessons_play_sounds, container, false)

        val ivBluetooth = view.findViewById<ImageView>(R.id.iv_bluetooth)
        // The icon shows only when deviceName equals this exact literal.
        ivBluetooth.visibility =
            if (profile.deviceName == "Bluetooth Name") View.VISIBLE else View.INVISIBLE

        val ivBelraro = view.findViewById<ImageView>(R.id.iv_belraro)
        ivBelraro.visibility = if (profile.flagBelraro) View.VISIBLE else View.INVISIBLE

        val profileImage = view.findViewById<ImageView>(R.id.iv_profile_image)
        profileImage.setImageDrawable(
            requireActivity().getDrawable(AppUtils.getProfileIconRes(profile.imageNumber))
        )

        val layoutProfile = view.findViewById<View>(R.id.layout_profile)
        // ControlClickListener codes: 0 is the profile area, 1 is next and 2 is previous.
        layoutProfile.setOnClickListener(ControlClickListener(0, this))

        val denoiserToggle = view.findViewById<ToggleButton>(R.id.tbtn_denoiser)
        denoiserToggle.isChecked = profileSettings.denoiserFlag
        // ToggleCheckListener code 0 writes the denoiser flag; code 1 is play/pause.
        denoiserToggle.setOnCheckedChangeListener(ToggleCheckListener(0, this))

        soundImage = view.findViewById(R.id.iv_sound)
        soundTitle = view.findViewById(R.id.tv_sound_title)

        nextButton = view.findViewById(R.id.btn_next_sound)
        // Both arrows stay hidden until the first currentStep value sets them.
        nextButton.visibility = View.INVISIBLE
        nextButton.setOnClickListener(ControlClickListener(1, this))

        prevButton = view.findViewById(R.id.btn_prev_sound)
        prevButton.visibility = View.INVISIBLE
        prevButton.setOnClickListener(ControlClickListener(2, this))

        playPauseToggle = view.findViewById(R.id.tbtn_play_pause)
        // This is set before the listener is attached, so the initial state does not start or stop
        // playback.
        playPauseToggle.setChecked(viewModel.isPlaying)
        playPauseToggle.setOnCheckedChangeListener(ToggleCheckListener(1, this))

        playPauseLayout = view.findViewById(R.id.layout_play_pause)

        progressCircular = view.findViewById(R.id.progress_circular)
        progressCircular!!.setProgressMax(1000)

        gainSeekBar = view.findViewById(R.id.csb_mic_gain)
        // The stored gain is scaled to the bar's range; a gain of 0.5 with max 100 gives progress
        // 50.
        gainSeekBar.setProgress((profileSettings.getOutputGain() * gainSeekBar.max).toInt())
        gainSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Programmatic changes, including the write-back below, arrive with fromUser false
                // and return here, so the write-back does not recurse.
                if (!fromUser) return
                // Progress 37 of max 100 gives a gain of 0.37.
                val newGain = progress * 1.0 / seekBar.max
                profileSettings.setOutputGain(newGain)
                seekBar.progress = (newGain * seekBar.getMax()).toInt()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        return view
    }

    override fun onResume() {
        super.onResume()
        // The loop keeps reposting itself until onPause removes it.
        handler.postDelayed(progressUpdater, updateIntervalMs)

        val playing = viewModel.isPlaying
        // Playback may have changed while the screen was not resumed, so the toggle is brought
        // back in line with the view model.
        if (playing != playPauseToggle.isChecked) {
            // Same suppression flag as in the currentStep observer, so syncing the view does not
            // toggle playback again.
            playPauseToggle.tag = true
            playPauseToggle.setChecked(viewModel.isPlaying)
        }
        playPauseLayout.setAlpha(1.0f)
        handler.postDelayed(DimViewTask(this), 3000)
    }

    override fun onPause() {
        super.onPause()
        // This removes the progress loop only.
        handler.removeCallbacks(progressUpdater)
    }

    override fun initScreen() {
    }

    override fun onViewDestroyed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCloseClick() {
        listener.onHide()
    }

    override fun handleBackPress(): Boolean {
        // Returns true after hiding.
        listener.onHide()
        return true
    }

    /**
     * The type code chooses the behaviour: 0 writes the denoiser setting and 1 drives play/pause.
     */
    private class ToggleCheckListener(
        private val type: Int,
        private val owner: PlaySoundsFragment
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            when (type) {
                0 -> owner.profileSettings.setDenoiserFlag(isChecked)
                1 -> {
                    // A null tag means the user changed the toggle. The toggle is then set to the
                    // result of togglePlayback; when that equals isChecked, nothing changes and no
                    // further callback fires.
                    if (buttonView.tag == null) {
                        val play = owner.viewModel.togglePlayback(isChecked)
                        buttonView.isChecked = play

                        val controls = owner.playPauseLayout
                        controls.setAlpha(1.0f)

                        owner.handler.postDelayed(DimViewTask(owner), 3000)
                    } else {
                        // This clears the one-shot flag so that the next user tap is handled
                        // normally.
                        buttonView.tag = null
                    }
                }
            }
        }
    }

    /**
     * The type code matches the values passed in onCreateView: 0 shows the profile through the
     * listener, and 1 and 2 seek forward and back.
     */
    private class ControlClickListener(
        private val type: Int,
        private val owner: PlaySoundsFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when (type) {
                0 -> owner.listener.onShow()
                1 -> {
                    val player = owner.viewModel.player
                    // The !! throws if the view model has no player.
                    val nextWindowIndex = player!!.nextWindowIndex
                    // INDEX_UNSET means there is no such window; TIME_UNSET seeks to its default position
                    if (nextWindowIndex != C.INDEX_UNSET) {
                        player.seekTo(nextWindowIndex, C.TIME_UNSET)
                    }
                    // Runs even when no next window exists, so tapping next on the last window
                    // only resumes playback.
                    player.setPlayWhenReady(true)
                }
                2 -> {
                    val player = owner.viewModel.player
                    val previousWindowIndex = player!!.previousWindowIndex
                    // INDEX_UNSET means there is no earlier window, and the seek is skipped.
                    if (previousWindowIndex != C.INDEX_UNSET) {
                        player.seekTo(previousWindowIndex, C.TIME_UNSET)
                    }
                    // As with next, playback resumes whether or not a seek happened.
                    player.setPlayWhenReady(true)
                }
            }
        }
    }

    /**
     * Polls the player every updateIntervalMs and maps its position onto the 0–1000 range set in
     * onCreateView.
     */
    private val progressUpdater = object : Runnable {
        override fun run() {
            if (progressCircular != null) {
                val player = viewModel.player
                // progress in thousandths of the track duration
                val perMille = if (player == null) 0 else (player.currentPosition * 1000 / player.duration).toInt()
                progressCircular!!.setProgress(perMille)
            }
            // This reposts even when progressCircular is null, so the loop runs until onPause
            // removes it.
            handler.postDelayed(this, updateIntervalMs)
        }
    }
}

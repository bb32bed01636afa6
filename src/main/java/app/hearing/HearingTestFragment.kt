/*
 * Runs a hearing test screen that shows live microphone noise until the test starts, then plays
 * tones per ear and frequency while ButtonClickListener adjusts levels and records thresholds. The
 * ProgressTestView value drives each step: odd values select the left ear, even values the right,
 * and each pair of values selects one frequencyIndices entry. The click listener reads and writes
 * the fields ascending, reversalCount, testing and tonePlayer. Setup runs onCreate, then
 * onViewCreated, which requests microphone permission, then onPermissionGranted. That last step
 * installs route and volume watchers, either of which can abort a running test, and calls
 * resetTest.
 */
package app.hearing

import android.annotation.SuppressLint
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.audio.route.AudioRouter
import app.audio.volume.VolumeController
import app.permission.ui.ScreenFragment
import app.permission.ui.ToolbarActivity
import belraro.audio.MicRecorder
import belraro.audio.ToneGenerator
import belraro.audio.TonePlayer
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.customView.NoiseLevelView
import com.evnovio.belraro.gui.customView.ProgressTestView
import com.evnovio.belraro.models.profile.Profile

class HearingTestFragment : ScreenFragment() {

    /**
     * Taken from an activity-scoped ViewModel, so thresholds written here are shared beyond this
     * fragment.
     */
    lateinit var profile : Profile.ProfileData
    lateinit var fragmentListener : HearingTestActivity.Companion.HearingTestEventListener
    lateinit var noiseRecorder: MicRecorder
    /**
     * True only between the start button and a reset; it decides whether back, close, route and
     * volume events abort with a dialog.
     */
    var testing : Boolean = false
    /**
     * Each entry covers two progress steps, so these eight entries span progress 1 to 16, left
     * then right ear per entry.
     */
    val frequencyIndices = arrayOf(3, 4, 5, 6, 7, 2, 1, 0)
    val tonePlayer: TonePlayer = TonePlayer()
    /**
     * Both are reset by every advanceProgress; the click listener uses them to count changes of
     * response direction.
     */
    var ascending = true
    var reversalCount : Int = 0
    val volumeController : VolumeController = VolumeController.instance

    lateinit var animationLeft : AnimatedVectorDrawable
    lateinit var animationRight : AnimatedVectorDrawable

    override fun initScreen() { (activity as ToolbarActivity) . apply {
        configureToolbar(true, false,  false)
        setTitleRes(R.string.toolbar_title_hearing_test)
    }}

    /**
     * Always returns true; while testing, the user must confirm before the abort is reported.
     */
    override fun handleBackPress(): Boolean {
        if (testing) {
            showAbortDialog()
        } else {
            fragmentListener.onTestAborted()
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded once; advanceProgress mutates and restarts these same instances on every step.
        animationLeft = requireActivity().getDrawable(R.drawable.anim_svg_headphone_wave_left) as AnimatedVectorDrawable
        animationRight = requireActivity().getDrawable(R.drawable.anim_svg_headphone_wave_right) as AnimatedVectorDrawable
        profile = ViewModelProvider(requireActivity()).get(ProfileViewModel::class.java).profileHolder
        profile.testedEars = Profile.TestedEars.BOTH


        fragmentListener = requireActivity() as HearingTestActivity.Companion.HearingTestEventListener
        noiseRecorder = MicRecorder()
        // Samples reach the noise meter only while a view exists, hence the safe call.
        noiseRecorder.listener = object : MicRecorder.SamplesListener {
            override fun onSamples(buffer: ShortArray) {
                view?.findViewById<NoiseLevelView>(R.id.noiseLevelView)?.setData(buffer)
            }
        }
    }

    fun showAbortDialog() {
        AlertDialog.Builder(requireActivity()).apply {
            setTitle(R.string.ad_title_warning_bold)
            setCancelable(false)
            setMessage(R.string.ad_message_abort_hearing_test)
            // Confirming stops any playing tone before notifying the activity.
            setPositiveButton(R.string.ad_button_ok) { _, _ ->
                tonePlayer.stop()
                fragmentListener.onTestAborted()
            }
            setNegativeButton(R.string.ad_button_cancel, CancelClickListener)
        }.show()
    }

    override fun onPermissionGranted(permission: String) {
        when (permission) {

            android.Manifest.permission.RECORD_AUDIO -> {
                // A route change during a test resets it and explains why; before the start
                // button, testing is false and changes are ignored.
                AudioRouter.instance.routeLive.observe(this, Observer { route -> if (testing) { resetTest(); AlertDialog.Builder(requireActivity()).apply {
                    setTitle(R.string.ad_title_warning_bold)
                    setCancelable(false)
                    setMessage(R.string.ad_message_abort_hearing_test_device)
                    setPositiveButton(R.string.ad_button_ok, NoOpDialogListener.INSTANCE)
                }.show() }})

                // The test runs at full volume; any volume change aborts it
                volumeController.setVolume(volumeController.maxVolume)
                // Volume is forced to maximum first; any later level other than maximum resets a
                // running test.
                volumeController.volumeLevel.observe(this, Observer { level -> if (level != volumeController.maxVolume) { if (testing) { resetTest(); AlertDialog.Builder(requireActivity()).apply {
                    setTitle(R.string.ad_title_warning_bold)
                    setCancelable(false)
                    setMessage(R.string.ad_message_abort_hearing_test_volume)
                    setPositiveButton(R.string.ad_button_ok, CancelDialogListener(this@HearingTestFragment))
                }.show() }}})
                // The first reset happens here, so the noise recorder starts only once microphone
                // permission is granted.
                resetTest()
            }
        }
    }

    override fun onPermissionDenied(permission: String) { when (permission) {
        // Without microphone permission the screen cannot monitor noise, so the whole activity
        // closes.
        android.Manifest.permission.RECORD_AUDIO -> requireActivity().finish()
    }}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ht_testing_ears_advanced, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ProgressTestView>(R.id.progress_test_view).setModePair(true)

        view.findViewById<Button>(R.id.btn_hear).setOnClickListener(ButtonClickListener(0, this))
        view.findViewById<Button>(R.id.btn_not_hear).setOnClickListener(ButtonClickListener(1, this))
        view.findViewById<Button>(R.id.btn_start_test).setOnClickListener(ButtonClickListener(2, this))

        requestRecordAudio()
    }

    fun resetTest() {
        // Returns to the idle noise-monitoring state with progress 0, so the next start click
        // begins again at the first frequency and left ear.
        testing = false
        tonePlayer.stop()
        view!!.findViewById<ImageView>(R.id.iv_headphones).setImageDrawable(resources.getDrawable(R.drawable.svg_headphone, null))
        view!!.findViewById<ProgressTestView>(R.id.progress_test_view).progress = 0
        noiseRecorder.start()
        view!!.findViewById<ConstraintLayout>(R.id.layout_noise_level).visibility = View.VISIBLE
        view!!.findViewById<ConstraintLayout>(R.id.layout_buttons).visibility = View.INVISIBLE
    }

    // Each frequency takes two progress steps, one per ear
    fun getFrequencyIndex(): Int = this.frequencyIndices[(view!!.findViewById<ProgressTestView>(R.id.progress_test_view).progress - 1) / 2]

    /**
     * Passing false steps back one; either direction restarts the tone for the new step.
     */
    fun advanceProgress(increase: Boolean) {
        if (increase) {
            view!!.findViewById<ProgressTestView>(R.id.progress_test_view).apply { progress++ }
        }
        else {
            view!!.findViewById<ProgressTestView>(R.id.progress_test_view).apply { progress-- }
        }

        // Parity picks the animation and ear, e.g. progress 3 gives the left ear and
        // frequencyIndices[1], which is 4.
        if (view!!.findViewById<ProgressTestView>(R.id.progress_test_view).progress % 2 == 0) {
            animationRight.mutate()
            view!!.findViewById<ImageView>(R.id.iv_headphones).apply { setImageDrawable(animationRight) }
            animationRight.start()
        }
        else {
            animationLeft.mutate()
            view!!.findViewById<ImageView>(R.id.iv_headphones).apply { setImageDrawable(animationLeft) }
            animationLeft.start()
        }

        // Each step starts a fresh staircase with no reversals.
        ascending = true
        reversalCount = 0

        // Every step starts at -55, which shows as 35.
        tonePlayer.start(getFrequencyIndex(), if (view!!.findViewById<ProgressTestView>(R.id.progress_test_view).progress % 2 == 1)
            ToneGenerator.Ear.LEFT else ToneGenerator.Ear.RIGHT, -55.0)

        showDecibelLevel(-55.0)
    }

    @SuppressLint("SetTextI18n")
    fun showDecibelLevel(db: Double) {
        // Shifts the level by 90 and truncates, so -62.5 shows 27 and -90 shows 0.
        view!!.findViewById<TextView>(R.id.tv_db).text = "${(db + 90).toInt()} ${resources.getString(R.string.tv_db)}"
    }

    fun onTestFinished() {
        fragmentListener.onTestFinished()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the noise recorder that resetTest started.
        noiseRecorder.stop()
    }

    /**
     * Same rule as handleBackPress: confirm only while a test is running.
     */
    override fun onCloseClick() {
        if (testing) {
            showAbortDialog()
        } else {
            fragmentListener.onTestAborted()
        }
    }
}

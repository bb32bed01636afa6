/*
 * Shows one slider per test frequency for a single ear, so the user can set each band's loudness
 * limit in the profile being edited. onCreate reads the ear from the arguments that forEar stores.
 * It then takes that ear's limits array, and the flagBelraro caps if set, from the activity's
 * ProfileEditViewModel. Dragging a slider plays that band's tone, with gain following the thumb,
 * and the limit is written back when the drag ends. The plus and minus buttons do the same in
 * steps of 7 through StepClickListener. A limit of -maxLimit maps to progress 0 and a limit of 0
 * maps to the slider's max.
 */
package app.profiles.ui

import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.audio.route.AudioRouter
import app.audio.volume.VolumeController
import app.brararen.AppUtils
import app.brararen.ProfileIcons
import app.permission.ui.ScreenFragment
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.customView.LinearSeekBar
import com.evnovio.belraro.models.profile.Profile
import belraro.audio.ToneFader

/**
 * Limits slider for one ear.
 */
class EarLimitsFragment : ScreenFragment() {

    /**
     * Band order matches AppUtils.FREQUENCIES_HZ, so index i here, in the button id arrays, in
     * limits and in belraroLimits all mean one band.
     */
    private val seekBarIds = intArrayOf(
        R.id.lsb_125_hz,
        R.id.lsb_250_hz,
        R.id.lsb_500_hz,
        R.id.lsb_1_khz,
        R.id.lsb_2_khz,
        R.id.lsb_3_hz,
        R.id.lsb_4_khz,
        R.id.lsb_8_khz
    )

    private val plusButtonIds = intArrayOf(
        R.id.iv_plus_125_hz,
        R.id.iv_plus_250_hz,
        R.id.iv_plus_500_hz,
        R.id.iv_plus_1_khz,
        R.id.iv_plus_2_khz,
        R.id.iv_plus_3_khz,
        R.id.iv_plus_4_khz,
        R.id.iv_plus_8_khz
    )
    private val minusButtonIds = intArrayOf(
        R.id.iv_minus_125_hz,
        R.id.iv_minus_250_hz,
        R.id.iv_minus_500_hz,
        R.id.iv_minus_1_khz,
        R.id.iv_minus_2_khz,
        R.id.iv_minus_3_khz,
        R.id.iv_minus_4_khz,
        R.id.iv_minus_8_khz
    )

    /**
     * Width of the limit range used by both conversions between limit and progress; it is also
     * passed to ToneFader's constructor.
     */
    private var maxLimit = 100.0
    private lateinit var limits: DoubleArray
    /**
     * Null unless the profile has flagBelraro set. When present, it sets each slider's
     * lockPosition, which caps the plus step.
     */
    private var belraroLimits: DoubleArray? = null

    private lateinit var sharedViewModel: ProfileEditViewModel
    private lateinit var seekBars: Array<LinearSeekBar>
    /**
     * Set only when onStartTrackingTouch passes the headset and volume checks; while false,
     * onStopTrackingTouch neither stores a limit nor stops the tone.
     */
    private var tracking = false

    private lateinit var toneFader: ToneFader
    /**
     * Read in onCreate from the arguments forEar sets, so a page the system rebuilds keeps its ear.
     */
    private lateinit var ear: ToneFader.Side

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().volumeControlStream = AudioManager.STREAM_MUSIC

        // Scoped to the activity, so this page gets the same instance as the tabs screen that
        // saves the profile; profile must already be set or the !! throws.
        sharedViewModel = ViewModelProvider(requireActivity()).get(ProfileEditViewModel::class.java)
        toneFader = ToneFader(maxLimit, 0.0)
        ear = ToneFader.Side.valueOf(requireArguments().getString("ear")!!)

        limits = if (ear == ToneFader.Side.LEFT) sharedViewModel.profile!!.left else sharedViewModel.profile!!.right
        belraroLimits = if (ear == ToneFader.Side.LEFT && sharedViewModel.profile!!.flagBelraro) sharedViewModel.profile!!.leftBelraro else if (ear == ToneFader.Side.RIGHT && sharedViewModel.profile!!.flagBelraro) sharedViewModel.profile!!.rightBelraro else null

        Profile.printProfile(sharedViewModel.profile!!, true)
    }

    override fun onViewDestroyed() {}

    override fun initScreen() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_low_limits_page, container, false)

        // Always eight sliders, while the loop below runs over FREQUENCIES_HZ, so that list must
        // not be longer than eight.
        seekBars = Array(8) { i ->
            view.findViewById<View>(seekBarIds[i]) as LinearSeekBar
        }

        for (i in AppUtils.FREQUENCIES_HZ.indices) {
            val seekBar = seekBars[i]
            // Limit to progress: with maxLimit 100 and max 100, a limit of -40 gives (1 - 0.4) *
            // 100 = 60.
            seekBar.setProgress(((1 + limits[i] / maxLimit) * (seekBars[i].max)).toInt())

            //===>start custom listener for frequency band limits
            val changeListener = object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBarFreq: SeekBar, progress: Int, fromUser: Boolean) {

                    // With no running thread nothing changes; otherwise the second gain tracks the
                    // thumb as a fraction of max.
                    toneFader.thread?.setGains(.0, progress * 1.0 / seekBarFreq.max)
                }

                override fun onStartTrackingTouch(seekBarFreq: SeekBar) {
                    // Route 0 counts as no headset: a notice is shown and the drag is not tracked.
                    if (AudioRouter.instance.getRoute() == 0) {
                        ProfileIcons.openHeadsetMissing(requireContext())
                        tracking = false
                        return
                    }

                    // A drag is tracked only with device volume at its maximum, which
                    // LowLimitsTabsFragment sets when its view is built; otherwise a warning is
                    // shown.
                    if (!VolumeController.instance.isMaxVolume) {
                        val builder = AlertDialog.Builder(requireActivity())
                        builder.setTitle(R.string.ad_title_warning_bold)
                        builder.setCancelable(false)
                        builder.setMessage(R.string.ad_message_volume_set_max)
                        builder.setPositiveButton(R.string.ad_button_ok) { dialog, _ -> dialog.dismiss() }
                        builder.create().show()
                        tracking = false
                        return
                    }

                    tracking = true
                    val freq = AppUtils.FREQUENCIES_HZ[i]
                    val volumeDb = seekBars[i].progress * 1.0 / seekBarFreq.max
                    // Starts the band's tone in this page's ear at the thumb's current fraction;
                    // onProgressChanged then adjusts its gain.
                    toneFader.play(freq, -1, 0.0, volumeDb, ear)
                }

                override fun onStopTrackingTouch(seekBarFrequency: SeekBar) {
                    if (!tracking) return
                    // Progress back to limit: progress 60 of 100 gives -(1 - 0.6) * 100 = -40.
                    limits[i] = -(1 -  (seekBarFrequency.progress * 1.0 / seekBarFrequency.max)) * maxLimit
                    toneFader.stop()
                }
            }
            //<===end custom listener for frequency band limits

            seekBar.setOnSeekBarChangeListener(changeListener)

            if (belraroLimits != null) {
                // Uses the same mapping as the progress, so a cap of -20 with max 100 locks at 80.
                seekBar.lockPosition = ((1 + belraroLimits!![i] / maxLimit) * (seekBars[i].max)).toInt()
            }

            view.findViewById<ImageView>(plusButtonIds[i]).setOnClickListener(StepClickListener(0, i, this))
            view.findViewById<ImageView>(minusButtonIds[i]).setOnClickListener(StepClickListener(1, i, this))
        }

        return view
    }

    companion object {

        fun forEar(earIndex: Int): EarLimitsFragment {
            val fragment = EarLimitsFragment()
            fragment.ear = when (earIndex) {
                0 -> ToneFader.Side.LEFT
                1 -> ToneFader.Side.RIGHT
                else -> {
                    throw IllegalStateException("ear should be Left(0) or Right(1)")
                }
            }
            fragment.arguments = Bundle().apply { putString("ear", fragment.ear.name) }
            return fragment
        }
    }

    internal class StepClickListener(// Increase, Decrease
            private val direction: Int, private val index: Int, private val fragment: EarLimitsFragment) : View.OnClickListener {

        /**
         * Plays a short tone at the level before the step, then moves the thumb by 7 and stores
         * the limit with the same formula as onStopTrackingTouch. Direction 0 raises and 1 lowers;
         * any other value does nothing.
         */
        override fun onClick(v: View) {

            when (direction) {
                0 -> {
                    fragment.toneFader.play(AppUtils.FREQUENCIES_HZ[index], 2, 0.0, fragment.seekBars[index].progress * 1.0 / fragment.seekBars[index].max, fragment.ear)
                    val raised = fragment.seekBars[index].progress + 7
                    // Raising stops at lockPosition: from progress 75 with a lock of 80, the
                    // result is 80, not 82.
                    fragment.seekBars[index].progress = if (raised > fragment.seekBars[index].lockPosition) fragment.seekBars[index].lockPosition else raised
                    fragment.limits[index] = -(1 -  (fragment.seekBars[index].progress * 1.0 / fragment.seekBars[index].max)) * (fragment.maxLimit)
                }
                1 -> {
                    fragment.toneFader.play(AppUtils.FREQUENCIES_HZ[index], 2, 0.0, fragment.seekBars[index].progress * 1.0 / fragment.seekBars[index].max, fragment.ear)
                    val lowered = fragment.seekBars[index].progress - 7
                    // Lowering stops at 0, which is the -maxLimit end.
                    fragment.seekBars[index].progress = if (lowered < 0) 0 else lowered
                    fragment.limits[index] = -(1 -  (fragment.seekBars[index].progress * 1.0 / fragment.seekBars[index].max)) * (fragment.maxLimit)
                }
            }
        }
    }
}

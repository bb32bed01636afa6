/*
 * Runs a two-ear tone test as a stage machine. The activity-scoped LorranorViewModel holds the
 * stage, and the observer set up in onViewCreated redraws the screen, retunes the slider scale and
 * starts tones for each stage it delivers. The start button, the skip link, back and close only
 * ask the view model for a new stage, and they decide by the `state` field, which is the last
 * stage the observer saw. While a stage is active, slider moves reach testViewListener, which maps
 * them onto the current frequency scale and pushes frequency and level to the running playback
 * thread. Leaving L1 or L2 for L3 stores the left-ear result in the view model; COMPLETED combines
 * it with the right-ear values, saves them through the repository and swaps in
 * LorranorProfilesFragment.
 */
package app.lorranor

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.permission.ui.ScreenFragment
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.customView.LorranorTestView
import app.permission.ui.ToolbarActivity
import belraro.audio.ToneGenerator

class LorranorTestFragment() : ScreenFragment(){
    /**
     * Left-ear frequency in Hz. At COMPLETED it is read back from the view model rather than
     * trusted from this field, because a rebuilt fragment starts it at 0.0 again.
     */
    private var firstFrequency: Double = 0.0
    private var secondFrequency: Double = 0.0
    /**
     * Volumes are whole percents, the slider's volume times 100, so a slider volume of 0.3 is
     * stored as 30.
     */
    private var firstVolume: Int = 0
    private var secondVolume: Int = 0
    private lateinit var mLorranorViewModel: LorranorViewModel
    /**
     * Owned by this fragment. The observer starts its tones, testViewListener retunes its
     * playbackThread, and onDestroyView and the IDLE and COMPLETED branches interrupt that thread.
     */
    private val toneGenerator: LorranorToneGenerator = LorranorToneGenerator()
    /**
     * Local copy of the last stage the observer delivered. It starts at IDLE, so the first
     * delivery to a new fragment sees IDLE as its previous stage.
     */
    private var state: LorranorRepository.Stage = LorranorRepository.Stage.IDLE
    /**
     * Live frequency in Hz from the last slider move. L2 and L4 centre their narrow scale on it,
     * and L3 and COMPLETED take it as the ear's result.
     */
    private var currentFrequency = 0.0
    /**
     * The centre frequency frozen on entry to L2 or L4 for the label. Later slider moves overwrite
     * the label through testViewListener.
     */
    private var displayedFrequency = 0
    /**
     * frequencyRange and minFrequency map the slider's 0..1 balance to Hz. The defaults span
     * 40..8000 Hz (7960 = 8000 - 40). Each stage sets them together with the view's min and max
     * frequency, so the slider and the drawn scale stay in step.
     */
    private var frequencyRange: Double = 7960.0
    private var minFrequency: Double = 40.0
    private var volume = 0

    /**
     * Called by LorranorTestView on slider moves. Example on the full scale: a balance of 0.5
     * gives 0.5 * 7960 + 40 = 4020 Hz. A volume of 0.3 gives volumeDouble 30, a playback level of
     * 30 - 100 = -70, and a stored volume of 30.
     */
    private var testViewListener = object : LorranorTestView.LorranorListener {
        override fun onBalanceChanged(balance: Double, volume: Double) {
            currentFrequency = (balance * frequencyRange) + minFrequency
            val volumeDouble = volume * 100
            val tempVolume = volumeDouble - 100
            this@LorranorTestFragment.volume = volumeDouble.toInt()
            // Without a running playback thread, the values are still recorded in the fields but
            // nothing is heard.
            toneGenerator.playbackThread?.apply {
                frequency = currentFrequency
                startLevel = tempVolume
            }
            // The labels are only written in the fine-tuning stages. L1 and L3 keep them
            // invisible, and IDLE and COMPLETED leave them as they are.
            when (state) {
                LorranorRepository.Stage.L2, LorranorRepository.Stage.L4 -> {
                    requireView().findViewById<TextView>(R.id.tv_frequency_lorranor).text =
                        resources.getString(R.string.lorranor_frequency, currentFrequency.toInt())
                    requireView().findViewById<TextView>(R.id.tv_volume_lorranor).text =
                        resources.getString(R.string.lorranor_volume, this@LorranorTestFragment.volume)
                }

                else -> {}
            }
        }
    }

    /**
     * The host activity must be a ToolbarActivity, or the cast throws.
     */
    override fun initScreen() {
        // The ToolbarActivity members set here are used as given; only the arrow icon and the
        // title string come from this screen.
        val activity = activity as ToolbarActivity
        with(activity) {
            toolbar.visibility = View.VISIBLE
            configureToolbar(true, false, false)
            closeButton.setImageResource(R.drawable.svg_arrow_left_2)
            setTitleRes(R.string.toolbar_title_lorranor)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, not to this fragment, so the stage and the saved left-ear
        // Lorranor outlive a rebuilt fragment or view, for example on rotation.
        mLorranorViewModel =
            ViewModelProvider(requireActivity()).get(LorranorViewModel::class.java)
        // The three listeners are wired before observing, so the first stage delivered already has
        // working controls.
        requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
            .setOnLorranorListener(testViewListener)
        requireView().findViewById<Button>(R.id.btn_start_lorranor)
            .setOnClickListener(ButtonClickListener(0, this))
        requireView().findViewById<TextView>(R.id.tv_skip_lorranor)
            .setOnClickListener(ButtonClickListener(1, this))
        // Tied to viewLifecycleOwner, so the observer is dropped with the view and never calls
        // requireView on a destroyed view. On each new view, LiveData delivers the current stage
        // again, so the screen is rebuilt from the stage alone.
        mLorranorViewModel.state.observe(
            viewLifecycleOwner,
            object : Observer<LorranorRepository.Stage> {
                override fun onChanged(t: LorranorRepository.Stage) {
                    // The stage this view showed before; a rebuilt view (or fragment) has none.
                    val previous = state
                    state = t
                    when (state) {
                        LorranorRepository.Stage.IDLE -> {
                            // Back or close from the left ear ends its tone; no stage plays here.
                            toneGenerator.playbackThread?.interrupt()
                            // Back to the full 40..8000 Hz scale with the slider hidden, ready for
                            // a fresh L1.
                            frequencyRange = 7960.0
                            minFrequency = 40.0
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setMinFrequency(40)
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setMaxFrequency(8000)
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setMaxVolume(0)
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .showSlider = false
                            requireView().findViewById<Button>(R.id.btn_start_lorranor).text =
                                resources.getString(R.string.lorranor_start)
                        }

                        // Coarse left-ear search: a full 40..8000 Hz grid with 10 lines. Reached
                        // from the start button or permission grant, and from back or close in L2,
                        // L3 or L4, each of which starts the left ear over.
                        LorranorRepository.Stage.L1 -> {
                            frequencyRange = 7960.0
                            minFrequency = 40.0
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setMinFrequency(40)
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setMaxFrequency(8000)
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setMaxVolume(0)
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .showGrid = true
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setCountOfLines(10)
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .showSlider = true
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .invalidate()
                            // In each stage only the current step's icon gets the _w drawable and
                            // the other three get _d. L1 marks l1.
                            requireView().findViewById<ImageView>(R.id.iv_lorranor_l1)
                                .setImageDrawable(resources.getDrawable(R.drawable.ic_svg_lorranor_l_1_w, null))
                            requireView().findViewById<ImageView>(R.id.iv_lorranor_l2)
                                .setImageDrawable(resources.getDrawable(R.drawable.ic_svg_lorranor_l_2_d, null))
                            requireView().findViewById<ImageView>(R.id.iv_lorranor_r1)
                                .setImageDrawable(resources.getDrawable(R.drawable.ic_svg_lorranor_r_1_d, null))
                            requireView().findViewById<ImageView>(R.id.iv_lorranor_r2)
                                .setImageDrawable(resources.getDrawable(R.drawable.ic_svg_lorranor_r_2_d, null))
                            requireView().findViewById<TextView>(R.id.tv_skip_lorranor).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_skip_lorranor).text =
                                resources.getString(R.string.lorranor_skip_left_ear)
                            requireView().findViewById<TextView>(R.id.tv_skip_lorranor).paintFlags =
                                Paint.UNDERLINE_TEXT_FLAG
                            requireView().findViewById<TextView>(R.id.tv_volume_lorranor).visibility =
                                View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_frequency_lorranor).visibility =
                                View.INVISIBLE
                            requireView().findViewById<Button>(R.id.btn_start_lorranor).text =
                                resources.getString(R.string.lorranor_continue)
                            // Starts the left-ear tone. From then on the slider drives its
                            // frequency and level through playbackThread. L2 and L4 start no tone
                            // of their own; they keep the one started here or in L3.
                            toneGenerator.startTone(
                                0.0,
                                ToneGenerator.Ear.LEFT,
                                0.0
                            )
                        }

                        // Fine-tuning around the frequency picked in the stage before. For
                        // example, 4020 Hz gives a 3020..5020 Hz scale (range 2000). 500 Hz clamps
                        // to 40..1500 (range 1460). 7500 Hz clamps to 6500..8000 (range 1500).
                        LorranorRepository.Stage.L2, LorranorRepository.Stage.L4 -> {
                            val start = 8000.0
                            val stop = 40.0
                            val frequency = currentFrequency
                            // The value is truncated, so 4020.7 Hz shows as 4020.
                            displayedFrequency = frequency.toInt()
                            // Narrow the scale to ±1000 Hz around the chosen frequency, clamped to 40..8000 Hz
                            val left = if (frequency - 1000 < stop) stop else frequency - 1000
                            val right = if (frequency + 1000 > start) start else frequency + 1000
                            frequencyRange = right - left
                            minFrequency = left
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setMinFrequency(left.toInt())
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setMaxFrequency(right.toInt())
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setMaxVolume(0)
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .showSlider = true
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .showGrid = false
                            // Eight lines on the narrow scale, against ten on the full one, with
                            // the grid off.
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setCountOfLines(8)
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .invalidate()
                            requireView().findViewById<ImageView>(R.id.iv_lorranor_l1)
                                .setImageDrawable(resources.getDrawable(R.drawable.ic_svg_lorranor_l_1_d, null))
                            requireView().findViewById<ImageView>(R.id.iv_lorranor_l2)
                                .setImageDrawable(
                                    resources.getDrawable(
                                        if (state == LorranorRepository.Stage.L2) {
                                            R.drawable.ic_svg_lorranor_l_2_w
                                        } else {
                                            R.drawable.ic_svg_lorranor_l_2_d
                                        },
                                        null
                                    )
                                )
                            requireView().findViewById<ImageView>(R.id.iv_lorranor_r1)
                                .setImageDrawable(resources.getDrawable(R.drawable.ic_svg_lorranor_r_1_d, null))
                            requireView().findViewById<ImageView>(R.id.iv_lorranor_r2)
                                .setImageDrawable(
                                    resources.getDrawable(
                                        if (state == LorranorRepository.Stage.L4) {
                                            R.drawable.ic_svg_lorranor_r_2_w
                                        } else {
                                            R.drawable.ic_svg_lorranor_r_2_d
                                        },
                                        null
                                    )
                                )
                            requireView().findViewById<TextView>(R.id.tv_volume_lorranor).visibility =
                                View.VISIBLE
                            // Shows the volume carried over from the previous stage until the
                            // slider moves.
                            requireView().findViewById<TextView>(R.id.tv_volume_lorranor).text =
                                resources.getString(
                                    R.string.lorranor_volume, volume
                                )
                            requireView().findViewById<TextView>(R.id.tv_frequency_lorranor).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_frequency_lorranor).text =
                                resources.getString(R.string.lorranor_frequency, displayedFrequency)
                            requireView().findViewById<TextView>(R.id.tv_skip_lorranor).visibility =
                                View.INVISIBLE
                            // The start button's label changes here, but its action is still just
                            // the next stage, L3 or COMPLETED.
                            requireView().findViewById<Button>(R.id.btn_start_lorranor).text =
                                resources.getString(R.string.lorranor_my_frequency)
                        }

                        LorranorRepository.Stage.L3 -> {
                            // The first ear's result is saved before the fields are reset for the
                            // right ear. If the skip link led here from L1, the value is whatever
                            // the L1 slider last produced. It is saved only on the way in from L1
                            // or L2, and in the activity-scoped view model, so an L3 delivered
                            // again to a rebuilt view (rotation) keeps it.
                            if (previous == LorranorRepository.Stage.L1 || previous == LorranorRepository.Stage.L2) {
                                firstFrequency = currentFrequency
                                firstVolume = volume
                                mLorranorViewModel.lorranor.value = Lorranor(firstVolume, firstFrequency, 0, 0.0)
                            }
                            // Cleared so the right ear starts from nothing. If the slider is never
                            // touched in L3 or L4, the right-ear result stays 0.0 Hz and 0.
                            currentFrequency = 0.0
                            displayedFrequency = 0
                            volume = 0
                            frequencyRange = 7960.0
                            minFrequency = 40.0
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setMinFrequency(40)
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setMaxFrequency(8000)
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setMaxVolume(0)
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .showGrid = true
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .setCountOfLines(10)
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .showSlider = true
                            requireView().findViewById<LorranorTestView>(R.id.lorranor_test_view)
                                .invalidate()
                            requireView().findViewById<ImageView>(R.id.iv_lorranor_l1)
                                .setImageDrawable(resources.getDrawable(R.drawable.ic_svg_lorranor_l_1_d, null))
                            requireView().findViewById<ImageView>(R.id.iv_lorranor_l2)
                                .setImageDrawable(resources.getDrawable(R.drawable.ic_svg_lorranor_l_2_d, null))
                            requireView().findViewById<ImageView>(R.id.iv_lorranor_r1)
                                .setImageDrawable(resources.getDrawable(R.drawable.ic_svg_lorranor_r_1_w, null))
                            requireView().findViewById<ImageView>(R.id.iv_lorranor_r2)
                                .setImageDrawable(resources.getDrawable(R.drawable.ic_svg_lorranor_r_2_d, null))
                            requireView().findViewById<TextView>(R.id.tv_skip_lorranor).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_skip_lorranor).text =
                                resources.getString(R.string.lorranor_skip_right_ear)
                            requireView().findViewById<TextView>(R.id.tv_volume_lorranor).visibility =
                                View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_frequency_lorranor).visibility =
                                View.INVISIBLE
                            requireView().findViewById<Button>(R.id.btn_start_lorranor).text =
                                resources.getString(R.string.lorranor_continue)
                            // Starts the right-ear tone the same way L1 starts the left, with the
                            // full scale restored first.
                            toneGenerator.startTone(
                                0.0,
                                ToneGenerator.Ear.RIGHT,
                                0.0
                            )
                        }

                        // Reached from L4 by the start button or from L3 by the skip link. In the
                        // skip case the right-ear values are whatever the L3 slider last produced.
                        LorranorRepository.Stage.COMPLETED -> {
                            // The !! expects L3 to have stored a Lorranor first. The normal paths
                            // through L1 or L2 into L3 do that.
                            firstFrequency = mLorranorViewModel.lorranor.value!!.leftFrequency
                            firstVolume = mLorranorViewModel.lorranor.value!!.leftVolume
                            secondFrequency = currentFrequency
                            secondVolume = volume
                            mLorranorViewModel.lorranor.value = (Lorranor(
                                firstVolume,
                                firstFrequency,
                                secondVolume,
                                secondFrequency
                            ))
                            // The result is stored where the test ends: Settings.lorranorFreq and its pref.
                            mLorranorViewModel.repository.save(mLorranorViewModel.lorranor.value!!)
                            // Interrupts the tone and drops the thread reference, so the IDLE
                            // delivery that follows finds no thread to interrupt.
                            if (toneGenerator.playbackThread != null) {
                                toneGenerator.playbackThread?.interrupt()
                                toneGenerator.playbackThread = null
                            }
                            // The shared stage is reset before leaving, so the view model does not
                            // keep COMPLETED for the next run of the test.
                            mLorranorViewModel.setState(LorranorRepository.Stage.IDLE)
                            requireActivity().supportFragmentManager.beginTransaction()
                                .apply {
                                    // Replaces this screen in container_fragment and passes a true
                                    // flag under the "Bundle Lorranor Tested" key.
                                    replace(R.id.container_fragment, LorranorProfilesFragment().apply {
                                        arguments = Bundle().apply {
                                            putBoolean("Bundle Lorranor Tested", true)
                                        }
                                    }).commit()
                                }
                        }
                    }
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_lorranor_test,
            container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The tone stops with the screen; the stage starts it again if the view is rebuilt.
        toneGenerator.playbackThread?.interrupt()
    }

    /**
     * Returning true marks the back press as handled. Only stages outside IDLE and L1..L4, such as
     * COMPLETED, return false and leave back to the caller.
     */
    override fun handleBackPress(): Boolean {
        when (state) {
            LorranorRepository.Stage.IDLE -> activity?.finish()
            LorranorRepository.Stage.L1 -> mLorranorViewModel.setState(LorranorRepository.Stage.IDLE)
            // Every stage after L1, including the right-ear ones, returns to L1, so the whole test
            // starts over from the left ear.
            LorranorRepository.Stage.L2, LorranorRepository.Stage.L3, LorranorRepository.Stage.L4 -> mLorranorViewModel.setState(LorranorRepository.Stage.L1)
            else -> return false
        }
        return true
    }

    /**
     * Uses the same stage mapping as handleBackPress, but has no result to report.
     */
    override fun onCloseClick() {
        // COMPLETED and any other unlisted stage are ignored.
        when (state) {
            LorranorRepository.Stage.IDLE -> activity?.finish()
            LorranorRepository.Stage.L1 -> mLorranorViewModel.setState(LorranorRepository.Stage.IDLE)
            LorranorRepository.Stage.L2, LorranorRepository.Stage.L3, LorranorRepository.Stage.L4 -> mLorranorViewModel.setState(LorranorRepository.Stage.L1)
            else -> {}
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 3752 must match the request code used by the start button in ButtonClickListener. Only
        // the first permission and result are looked at.
        if (requestCode == 3752 && permissions.isNotEmpty() && grantResults.isNotEmpty()) {
            if (permissions[0] == Manifest.permission.RECORD_AUDIO) {
                // A denial changes nothing, so the stage stays IDLE and the start button will ask
                // again.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLorranorViewModel.setState(LorranorRepository.Stage.L1)
                }
            }
        }
    }

    companion object {
        /**
         * Index 0 is the start/continue button, which advances one stage. Index 1 is the skip
         * link. The owner must be a LorranorTestFragment, or the cast throws.
         */
        class ButtonClickListener(private val index: Int, private val owner: Any): View.OnClickListener {
            /**
             * Both branches decide by the owner's `state`, the last stage the observer delivered,
             * not by the view model directly.
             */
            override fun onClick(v: View?) {
                when (index) {
                    0 -> {
                        when ((owner as LorranorTestFragment).state) {
                            LorranorRepository.Stage.IDLE -> {
                                // Without record-audio permission the stage is not changed here;
                                // onRequestPermissionsResult moves to L1 once the grant arrives.
                                if (ContextCompat.checkSelfPermission(
                                        owner.requireContext(),
                                        Manifest.permission.RECORD_AUDIO
                                    ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    owner.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 3752)
                                    return
                                }
                                // With the permission already granted, the test moves straight to
                                // L1.
                                owner.mLorranorViewModel.setState(LorranorRepository.Stage.L1)
                                return
                            }
                            // Each press moves one step along IDLE, L1, L2, L3, L4, COMPLETED. The
                            // observer then does the work for the new stage.
                            LorranorRepository.Stage.L1 -> {
                                owner.mLorranorViewModel.setState(LorranorRepository.Stage.L2)
                                return
                            }
                            LorranorRepository.Stage.L2 -> {
                                owner.mLorranorViewModel.setState(LorranorRepository.Stage.L3)
                                return
                            }
                            LorranorRepository.Stage.L3 -> {
                                owner.mLorranorViewModel.setState(LorranorRepository.Stage.L4)
                                return
                            }
                            LorranorRepository.Stage.L4 -> {
                                owner.mLorranorViewModel.setState(LorranorRepository.Stage.COMPLETED)
                                return
                            }
                            else -> {}
                        }
                    }
                    // The skip link skips a fine-tuning stage. From L1 it goes to L3, which saves
                    // the coarse left-ear value. From L3 it goes to COMPLETED, which takes the
                    // right ear's coarse value.
                    1 -> {
                        when ((owner as LorranorTestFragment).state) {
                            LorranorRepository.Stage.L1 -> {
                                owner.mLorranorViewModel.setState(LorranorRepository.Stage.L3)
                            }
                            LorranorRepository.Stage.L3 -> {
                                owner.mLorranorViewModel.setState(LorranorRepository.Stage.COMPLETED)
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }
}

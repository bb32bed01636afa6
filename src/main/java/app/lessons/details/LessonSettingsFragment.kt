/*
 * Builds a settings screen that loads the amplification formula, compression, noise reduction and
 * equalizer values from the shared Settings instance into radio buttons, switches and seek bars,
 * and writes each change straight back to Settings. onAttach casts the context to OverlayListener,
 * onCreate takes the activity-scoped PlayerViewModel, and onCreateView wires every widget and
 * creates a RepeatingTask whose action calls onOverlayShow. That task starts only when the player
 * is already playing. Back press, the close click and a player error stop the task and call
 * onOverlayHide. The radio group and the separate Belraro button share the suppressFormulaCheck
 * flag so that they clear each other's selection.
 */
package app.lessons.details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.evnovio.belraro.R
import com.evnovio.belraro.gui.customView.LinearSeekBar

import app.player.OverlayListener
import app.player.PlayerViewModel
import app.player.RepeatingTask
import app.permission.ui.ScreenFragment
import app.profile.Settings

class LessonSettingsFragment : ScreenFragment() {

    /**
     * Every read and write in this screen goes directly to this shared Settings instance, so a
     * change is stored as soon as a widget moves.
     */
    private val profileSettings = Settings.instance

    private var host: OverlayListener? = null
    private lateinit var viewModel: PlayerViewModel

    private lateinit var compressionHeader: View
    private lateinit var compressionSettings: View

    private var noiseReductionBar: LinearSeekBar? = null

    private lateinit var belraroButton: RadioButton
    /**
     * Set by the Belraro listener. The next radio-group change with a real id resets it and skips
     * unchecking the Belraro button that one time.
     */
    private var suppressFormulaCheck = false

    private var compressionBar: LinearSeekBar? = null

    private var overlayTimer: RepeatingTask? = null
    /**
     * Interval handed to RepeatingTask together with the onOverlayShow action.
     */
    private val overlayInterval : Long = 100

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the hosting context does not implement OverlayListener.
        host = context as OverlayListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModel is shared with the host activity
        viewModel = ViewModelProvider(requireActivity()).get(PlayerViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val contentView = inflater.inflate(R.layout.fragment_lessons_settings, container, false)

        compressionHeader = contentView.findViewById(R.id.settings_header_compression)
        compressionSettings = contentView.findViewById(R.id.settings_compression)

        /*-------------------- AMPLIFICATION -------------------- */

        belraroButton = contentView.findViewById(R.id.rbtn_belraro)
        val amplificationGroup = contentView.findViewById<RadioGroup>(R.id.rg_amplification)

        // 1 to 4 select a formula button and 5 selects Belraro. Any other value leaves nothing
        // checked.
        when (profileSettings.getFormulaType()) {

            1 -> {
                amplificationGroup.check(R.id.rbtn_formula_nal)
                belraroButton.isChecked = false
            }

            2 -> {
                amplificationGroup.check(R.id.rbtn_formula_berger)
                belraroButton.isChecked = false
            }

            3 -> {
                amplificationGroup.check(R.id.rbtn_formula_pogo)
                belraroButton.isChecked = false
            }

            4 -> {
                amplificationGroup.check(R.id.rbtn_formula_petralex)
                belraroButton.isChecked = false
            }

            5 -> {
                belraroButton.isChecked = true
                amplificationGroup.clearCheck()
            }
        }

        // Compression settings are hidden in Belraro mode
        val compressionVisibility = if (profileSettings.getFormulaType() == 5) View.GONE else View.VISIBLE

        compressionSettings.visibility = compressionVisibility
        compressionHeader.visibility = compressionVisibility

        // Profile settings are changed always when new formula is selected
        amplificationGroup.setOnCheckedChangeListener { _, checkedId ->

            if (checkedId != -1) {                                              // -1 means the selection was cleared

                // A pending flag from the Belraro listener is used up here instead of unchecking
                // Belraro. Without the flag, any formula choice unchecks Belraro, whose listener
                // then shows compression again.
                if (suppressFormulaCheck) {
                    suppressFormulaCheck = false
                } else {
                    belraroButton.isChecked = false
                }
            }

            // A cleared selection arrives as -1 and matches none of these, so formulaType keeps
            // its value. The Belraro branch then writes 5 itself.
            if (checkedId == R.id.rbtn_formula_petralex) profileSettings.setFormulaType(4)
            if (checkedId == R.id.rbtn_formula_nal) profileSettings.setFormulaType(1)
            if (checkedId == R.id.rbtn_formula_pogo) profileSettings.setFormulaType(3)
            if (checkedId == R.id.rbtn_formula_berger) profileSettings.setFormulaType(2)
        }

        belraroButton.setOnCheckedChangeListener { button, checked ->

            if (checked) {

                // The index selects the entry in viewModel.profiles whose flagBelraro gates the
                // Belraro choice.
                val index = viewModel.profileIndex

                if (index != -1) {

                    // The double-bang throws if the profiles LiveData has no value yet while an
                    // index is set.
                    val profiles = viewModel.profiles.value!!

                    // Belraro can only be chosen when the current profile has flagBelraro.
                    // Unchecking the button re-enters this listener with checked = false, which
                    // shows compression again. An index of -1 skips this check.
                    if (!profiles[index].flagBelraro) {

                        button.isChecked = false
                        Toast.makeText(requireContext(), getString(R.string.toast_profile_not_belraro), Toast.LENGTH_SHORT).show()
                        return@setOnCheckedChangeListener
                    }
                }

                // Set before clearing the group. The clear itself arrives in the group listener as
                // -1, which leaves the flag set.
                suppressFormulaCheck = true

                amplificationGroup.clearCheck()

                // Written after clearCheck, because the cleared group does not change formulaType
                // on its own.
                profileSettings.setFormulaType(5)

                compressionSettings.visibility = View.GONE
                compressionHeader.visibility = View.GONE

            } else {

                compressionSettings.visibility = View.VISIBLE
                compressionHeader.visibility = View.VISIBLE
            }
        }

        /*-------------------- DYNAMIC COMPRESSION -------------------- */

        // Must be set according to the profile settings
        compressionBar = contentView.findViewById(R.id.lsb_compression)
        // Automatic compression disables the manual bar; the COMPRESSION ToggleListener keeps this
        // inverse link when the switch changes.
        compressionBar!!.isEnabled = !profileSettings.compressionAuto
        // The stored compressionType is used as the bar position as is. seekListener maps
        // positions 0 to 3 back to the same numbers.
        compressionBar!!.progress = profileSettings.compressionType

        // The listener is attached after the progress is set, so loading the stored value does not
        // write it back to Settings.
        compressionBar!!.setOnSeekBarChangeListener(seekListener)

        val compressionSwitch = contentView.findViewById<Switch>(R.id.switch_compression)
        compressionSwitch.isChecked = profileSettings.compressionAuto // to avoid call the same function, but this bind listener later
        compressionSwitch.setOnCheckedChangeListener(ToggleListener(ToggleListener.COMPRESSION, this))

        /*-------------------- NOISE REDUCTION -------------------- */

        noiseReductionBar = contentView.findViewById(R.id.lsb_noise_reduction)
        noiseReductionBar!!.isEnabled = profileSettings.denoiserFlag
        // The stored denoiser value runs from 1 to 4 and the bar from 0 to 3. For example, a
        // stored 3 shows as progress 2, and seekListener adds the 1 back.
        noiseReductionBar!!.progress = profileSettings.denoiserValue - 1
        noiseReductionBar!!.setOnSeekBarChangeListener(seekListener)


        val noiseReductionSwitch = contentView.findViewById<Switch>(R.id.switch_noise_reduction)
        noiseReductionSwitch.isChecked = profileSettings.denoiserFlag
        noiseReductionSwitch.setOnCheckedChangeListener(ToggleListener(ToggleListener.NOISE_REDUCTION, this))

        /*-------------------- EQUALIZATION -------------------- */

        var equalizerBar = contentView.findViewById<LinearSeekBar>(R.id.lsb_bass)
        // Maps a stored value in -1..1 to 0..max. With max 100, a bass of 0.5 gives (1.5 * 100) /
        // 2 = 75, and seekListener turns 75 back into 75 * 2.0 / 100 - 1 = 0.5.
        equalizerBar.progress = (((profileSettings.getBass() + 1) * equalizerBar.max) / 2).toInt()
        equalizerBar.setOnSeekBarChangeListener(seekListener)

        equalizerBar = contentView.findViewById(R.id.lsb_treb)
        equalizerBar.progress = (((profileSettings.getTreble() + 1) * equalizerBar.max) / 2).toInt()
        equalizerBar.setOnSeekBarChangeListener(seekListener)

        equalizerBar = contentView.findViewById(R.id.lsb_balance)
        equalizerBar.progress = (((profileSettings.getBalance() + 1) * equalizerBar.max) / 2).toInt()
        equalizerBar.setOnSeekBarChangeListener(seekListener)

        // Only a true error reacts; null and false are ignored. On an error it marks playback as
        // not finished, releases the player and removes the overlay.
        viewModel.errorFlag.observe(this, { error: Boolean? ->
            if (error != null && error != false) {

                viewModel.finished.value = false

                viewModel.release()

                // LiveData delivers values only once the fragment is started, which is after
                // onCreateView has assigned overlayTimer below.
                overlayTimer!!.stop()
                host!!.onOverlayHide()
            }
        })

        /* ---------- OVERLAY ----------*/

        overlayTimer = RepeatingTask({

            host!!.onOverlayShow()

        }, overlayInterval)

        // If the player is not playing, the overlay task is created here but not run.
        if (viewModel.isPlaying) overlayTimer!!.runNow()

        return contentView
    }

    /**
     * overlayTimer is created in onCreateView, so this relies on the view having been created.
     */
    override fun onDestroy() {
        super.onDestroy()

        overlayTimer!!.stop()
    }

    override fun initScreen() {

    }

    override fun handleBackPress(): Boolean {

        // The task is stopped before the hide call, so the hide is not followed by a scheduled
        // onOverlayShow.
        overlayTimer!!.stop()
        host!!.onOverlayHide()

        return true
    }

    override fun onViewDestroyed() {

    }

    override fun onStart() {
        super.onStart()

    }

    override fun onCloseClick() {

        // The same stop-then-hide order as in handleBackPress.
        overlayTimer!!.stop()

        host!!.onOverlayHide()
    }

    /*--------------------------------------- Static inner class ---------------------------------------*/

    internal class ToggleListener(private val type: Int, private val owner: LessonSettingsFragment) : CompoundButton.OnCheckedChangeListener {

        /**
         * A switch turned on enables the noise reduction bar but disables the compression bar,
         * because compression on means automatic mode. Any type other than the two constants
         * throws.
         */
        override fun onCheckedChanged(compoundButton: CompoundButton, checked: Boolean) {

            when (type) {

                NOISE_REDUCTION -> {

                    owner.profileSettings.setDenoiserFlag(checked)
                    owner.noiseReductionBar!!.isEnabled = checked
                }

                COMPRESSION -> {

                    owner.profileSettings.setCompressionAuto(checked)
                    owner.compressionBar!!.isEnabled = !checked
                }

                else -> throw NullPointerException()

            }

        }

        companion object {

            /**
             * Type codes passed to the ToggleListener constructor in onCreateView to choose the
             * branch.
             */
            const val NOISE_REDUCTION = 1
            const val COMPRESSION = 0
        }

    }

    /**
     * One listener serves all five bars and dispatches on the view id. It writes on every progress
     * change, not only on changes made by the user.
     */
    private val seekListener = object : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            when (seekBar.id) {

                // The inverse of the loading formula in onCreateView maps 0..max to -1..1.
                // Progress 0 gives -1, and max gives 1.
                R.id.lsb_treb ->
                    profileSettings.setTreble(progress * 2.0 / seekBar.max - 1)

                R.id.lsb_bass ->
                    profileSettings.setBass(progress * 2.0 / seekBar.max - 1)

                // Positions 0 to 3 are stored unchanged. Any higher progress throws, so the bar
                // must not allow more than 3.
                R.id.lsb_compression ->
                    profileSettings.setCompressionType(when (progress) {

                        0 -> 0

                        1 -> 1

                        2 -> 2

                        3 -> 3

                        else -> throw IllegalStateException()
                    })

                R.id.lsb_balance ->
                    profileSettings.setBalance(progress * 2.0 / seekBar.max - 1)

                // Shifts bar positions 0 to 3 to denoiser values 1 to 4, which reverses the minus
                // one applied when loading.
                R.id.lsb_noise_reduction ->
                    profileSettings.setDenoiserValue(when (progress) {

                        0 -> 1

                        1 -> 2

                        2 -> 3

                        3 -> 4

                        else -> throw IllegalStateException()
                    })
            }
        }

        // Only progress changes matter here, so the touch-tracking callbacks do nothing.
        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}

    }

    /*--------------------------------------- End of Static inner class --------------------------------------*/
}

/*
 * Builds the profile settings screen. onCreateView inflates the binding, then onViewCreated gets a
 * HearingAidViewModel and seeds each switch and slider from viewModel.profileSettings. Only after
 * seeding does it attach listeners, mostly CheckedChangeListener and ClickListener instances keyed
 * by index, which write changes back to profileSettings. The formula tabs and lorranor switch are
 * redrawn from that state by updateTabs and updateLorranorMask. Subscription-gated options are
 * forced off for unsubscribed users before their switches read them, and onStart resyncs the
 * lorranor switch whenever the screen starts.
 */
package com.evnovio.belraro.gui.activities.main.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.brararen.HelpLinks
import app.profile.Settings
import app.permission.ui.PermissionFragment
import app.hearingaid.HearingAidViewModel
import com.evnovio.belraro.R
import app.ui.binding.ProfileSettingsBinding
import com.evnovio.belraro.gui.extended.ExtApplication

class SettingsFragment : PermissionFragment() {

    /**
     * The shared settings object supplies the loaded flag for own voice and lorranorFreq for the
     * lorranor switch.
     */
    private val settings = Settings.instance
    /**
     * This drawable instance is shared by all three tabs. updateTabs gives it to at most one tab
     * at a time, since the formula types 1, 2 and 3 are distinct. If the drawable cannot be
     * loaded, the safe call leaves it null and no tab gets a background.
     */
    private val activeBackground = ExtApplication.getAppContext().getDrawable(R.drawable.background_around_r8_fill)?.apply {
        setTint(ExtApplication.getColor2(R.color.white))
    }
    /**
     * The active tab shows this colour on the white-tinted background, while inactive tabs get
     * white text and no background.
     */
    private val activeTextColor = ExtApplication.getColor2(R.color.thunderstorm)
    private val inactiveTextColor = ExtApplication.getColor2(R.color.white)

    /**
     * binding is set in onCreateView and read by CheckedChangeListener and by the lambdas below,
     * so none of them may run before then.
     */
    lateinit var binding: ProfileSettingsBinding
    /**
     * viewModel can be read from outside the class because both listener classes use it, but only
     * onViewCreated assigns it.
     */
    lateinit var viewModel: HearingAidViewModel
        private set

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = ProfileSettingsBinding.inflate(inflater)
        return binding.rootLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to this fragment, so this view model instance is not shared with the host
        // activity.
        viewModel = ViewModelProvider(this).get(HearingAidViewModel::class.java)

        // The my-profiles row is shown only when more than one profile exists: one profile hides
        // it, two show it. The observer is tied to the view lifecycle, so it stops when the view
        // is destroyed.
        viewModel.profiles.observe(viewLifecycleOwner
        ) { profiles -> binding.myProfilesRow.visibility = if (profiles.size > 1) View.VISIBLE else View.GONE }

        binding.newProfileRow.setOnClickListener(ClickListener(0, this))
        binding.myProfilesRow.setOnClickListener(ClickListener(1, this))
        // The language and about rows open their screens.
        view.findViewById<View>(R.id.layout_language).setOnClickListener { findNavController().navigate(R.id.action_settingsFragment_to_languageActivity) }
        view.findViewById<View>(R.id.layout_about).setOnClickListener { findNavController().navigate(R.id.action_settingsFragment_to_aboutActivity) }
        // The subscription row opens the subscription status screen.
        view.findViewById<View>(R.id.layout_subscription).setOnClickListener { findNavController().navigate(R.id.action_settingsFragment_to_purchaseActivity) }
        // Invite code, Google account, carrier subscription and our apps open their screens; guide and help open their web pages.
        view.findViewById<View>(R.id.layout_invite_code).setOnClickListener { findNavController().navigate(R.id.action_settingsFragment_to_sendCodeActivity) }
        view.findViewById<View>(R.id.layout_account).setOnClickListener { findNavController().navigate(R.id.action_settingsFragment_to_googleAuthActivity) }
        view.findViewById<View>(R.id.layout_carrier).setOnClickListener { findNavController().navigate(R.id.action_settingsFragment_to_synotiaActivity) }
        view.findViewById<View>(R.id.layout_our_apps).setOnClickListener { findNavController().navigate(R.id.action_settingsFragment_to_ourAppsActivity) }
        // Guide and help share the web view destination and differ only in the URL passed under
        // KEY_URL.
        view.findViewById<View>(R.id.layout_guide).setOnClickListener { findNavController().navigate(R.id.action_settingsFragment_to_webViewActivity, bundleOf("KEY_URL" to HelpLinks.GUIDE_SITE_URL)) }
        view.findViewById<View>(R.id.layout_help).setOnClickListener { findNavController().navigate(R.id.action_settingsFragment_to_webViewActivity, bundleOf("KEY_URL" to HelpLinks.HELP_SITE_URL)) }

        // This first sync runs before the lorranor listener is attached, so setting isChecked here
        // does not reach CheckedChangeListener. Later calls from onStart run with the listener
        // attached.
        updateLorranorMask()

        binding.lorranorSwitch.setOnCheckedChangeListener(CheckedChangeListener(4, this))
        view.findViewById<ConstraintLayout>(R.id.cl_lorranor_mask).setOnClickListener(
            ClickListener(2, this)
        )
        // The option is forced off before the switch reads it and before the listener exists, so
        // seeding the switch opens no banner. The !! on the next line requires
        // frequencyCompression to already hold a value.
        if (!viewModel.isSubscribed()) viewModel.setFrequencyCompression(false)
        binding.frequencyCompressionSwitch.isChecked = viewModel.profileSettings.frequencyCompression.value!!
        binding.frequencyCompressionSwitch.setOnCheckedChangeListener(CheckedChangeListener(5, this))

        if (!viewModel.isSubscribed()) viewModel.setDynamicThresholds(false)
        binding.dynamicThresholdsSwitch.isChecked = viewModel.profileSettings.dynamicThresholds.value!!
        binding.dynamicThresholdsSwitch.setOnCheckedChangeListener(CheckedChangeListener(6, this))

        // Advanced test is not gated by subscription, so it is seeded as stored.
        binding.advancedTestSwitch.isChecked = viewModel.profileSettings.advancedTest.value!!
        binding.advancedTestSwitch.setOnCheckedChangeListener(CheckedChangeListener(7, this))

        // Each tab carries its formula type in its tag
        binding.bergerTab.tag = 2
        binding.pogoTab.tag = 3
        binding.nalTab.tag = 1

        // tabClickListener is a property initialised at construction, so it is already non-null
        // here even though it is declared further down.
        binding.bergerTab.setOnClickListener(tabClickListener)
        binding.pogoTab.setOnClickListener(tabClickListener)
        binding.nalTab.setOnClickListener(tabClickListener)

        updateTabs()

        // Seeded before the listener is attached, so the initial state is not written back through
        // setCompressionAuto.
        binding.autoCompressionSwitch.isChecked = viewModel.profileSettings.compressionAuto
        binding.autoCompressionSwitch.setOnCheckedChangeListener(CheckedChangeListener(8, this))

        binding.compressionSlider.isEnabled = !viewModel.profileSettings.compressionAuto
        // Setting progress before the listener is attached keeps this initial value from being
        // passed to setCompressionType. Afterwards every change, user-made or not, is stored.
        binding.compressionSlider.progress = viewModel.profileSettings.compressionType
        binding.compressionSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                viewModel.profileSettings.setCompressionType(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
        binding.noiseReductionSlider.isEnabled = viewModel.isDenoiserOn()
        // The slider is 0-based and the denoiser value is 1-based. A stored 3 shows progress 2,
        // and progress 0 stores 1.
        binding.noiseReductionSlider.progress = viewModel.profileSettings.denoiserValue - 1
        binding.noiseReductionSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                viewModel.profileSettings.setDenoiserValue(progress + 1)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
        binding.noiseReductionSwitch.isChecked = viewModel.isDenoiserOn()
        binding.noiseReductionSwitch.setOnCheckedChangeListener(CheckedChangeListener(0, this))
        binding.rsSwitch.isChecked = viewModel.profileSettings.rsEnabled.value!!
        binding.rsSwitch.setOnCheckedChangeListener(CheckedChangeListener(1, this))
        binding.afsSwitch.isChecked = viewModel.profileSettings.isAfsEnabled()
        binding.afsSwitch.setOnCheckedChangeListener(CheckedChangeListener(2, this))
        // Until settings are loaded, own voice is shown off and disabled and gets no listener. The
        // false is posted, so the LiveData changes on a later main-thread pass.
        if (!settings.loaded) {
            binding.ownVoiceSwitch.isEnabled = false
            viewModel.profileSettings.ownVoice.postValue(false)
            binding.ownVoiceSwitch.isChecked = false
        } else {
            binding.ownVoiceSwitch.isEnabled = true
            // ownVoice.value is read synchronously and must be non-null here.
            binding.ownVoiceSwitch.isChecked = viewModel.profileSettings.ownVoice.value!!
            binding.ownVoiceSwitch.setOnCheckedChangeListener(CheckedChangeListener(3, this))
        }

        // Maps bass from -1..1 onto 0..max. With max 100, -1 gives 0, 0 gives 50 and 0.5 gives 75.
        // toInt truncates, so a fractional result rounds toward zero.
        binding.bassSlider.progress =
            ((viewModel.profileSettings.getBass() + 1) * binding.bassSlider.max.toDouble() / 2).toInt()
        binding.bassSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // This is the inverse of the seeding formula. Progress 75 of 100 gives 75 * 2.0 /
                // 100 - 1 = 0.5.
                val value = progress * 2.0 / seekBar.max - 1
                viewModel.profileSettings.setBass(value)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })

        // Treble and balance use the same -1..1 to 0..max mapping as bass.
        binding.trebleSlider.progress =
            ((viewModel.profileSettings.getTreble() + 1) * binding.trebleSlider.max / 2.0).toInt()
        binding.trebleSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val value = progress * 2.0 / seekBar.max - 1
                viewModel.profileSettings.setTreble(value)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit

        })

        binding.balanceSlider.progress =
            ((viewModel.profileSettings.getBalance() + 1) * binding.balanceSlider.max / 2.0).toInt()

        binding.balanceSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val value = progress * 2.0 / seekBar.max - 1
                viewModel.profileSettings.setBalance(value)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    private val tabClickListener = View.OnClickListener { view ->
        val newType = view.tag as Int
        viewModel.profileSettings.setFormulaType(newType)
        updateTabs()
    }

    /**
     * A tab is drawn active only when the stored formula type equals its tag number. A type
     * outside 1..3 leaves all three tabs inactive.
     */
    private fun updateTabs() {
        val type = viewModel.profileSettings.getFormulaType()
        binding.bergerTab.background = if (type == 2) activeBackground else null
        binding.pogoTab.background = if (type == 3) activeBackground else null
        binding.nalTab.background = if (type == 1) activeBackground else null
        binding.bergerTab.setTextColor(if (type == 2) activeTextColor else inactiveTextColor)
        binding.pogoTab.setTextColor(if (type == 3) activeTextColor else inactiveTextColor)
        binding.nalTab.setTextColor(if (type == 1) activeTextColor else inactiveTextColor)
    }

    private fun updateLorranorMask() {
        // The switch is enabled unless lorranorFreq holds exactly an empty string, so a null value
        // also leaves it enabled.
        binding.lorranorSwitch.isEnabled = settings.lorranorFreq.value != ""
        // Lorranor is forced off for unsubscribed users before the switch reads it.
        if (!viewModel.isSubscribed()) viewModel.profileSettings.setLorranor(false)
        // When called from onStart, the listener is attached, so a change of state here fires
        // CheckedChangeListener with index 4.
        binding.lorranorSwitch.isChecked = viewModel.profileSettings.lorranor.value!!
    }

    /**
     * This runs again on every start, so changes made in LorranorActivity or after a purchase show
     * up when the user returns.
     */
    override fun onStart() {
        super.onStart()
        // onStart follows onViewCreated, so binding and viewModel are already set. On the first
        // start, this repeats the sync done in onViewCreated.
        updateLorranorMask()
    }
}

/*
 * Sends each toggle of a settings-screen switch to the profile settings held by the fragment's
 * view model, choosing the action by the index fixed at construction. Some switches are gated by
 * subscription and check viewModel.isSubscribed() first. When that check fails, the switch is
 * unchecked and the user is sent to either the purchase offer destination or BannerOptionActivity.
 * Some branches also enable or disable a related slider in fragment.binding. Because every branch
 * reads fragment.viewModel, and some read fragment.binding, the fragment must set both before any
 * switch fires.
 */
package com.evnovio.belraro.gui.activities.main.settings

import android.content.Intent
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.fragment.findNavController
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.activities.banner.option.BannerOptionActivity

/**
 * Index 0 is noise reduction, 1 RS, 2 AFS, 3 own voice, 4 lorranor, 5 frequency compression, 6
 * dynamic thresholds, 7 advanced test and 8 auto compression. Any other index throws
 * NullPointerException.
 */
internal class CheckedChangeListener(
    private val index: Int,
    private val fragment: SettingsFragment
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(
        compoundButton: CompoundButton,
        checked: Boolean
    ) {
        when (index) {
            0 -> {
                // value holds the state noise reduction ends in, so the slider below follows it:
                // it is true only when the user is subscribed and turned the switch on.
                var value = checked
                if (fragment.viewModel.isSubscribed()) {
                    fragment.viewModel.profileSettings.setDenoiserFlag(value)
                } else {
                    fragment.findNavController().navigate(
                        R.id.action_global_purchaseOfferActivity,
                        null,
                        null
                    )
                    (compoundButton as SwitchCompat).isChecked = false
                    // After a rejected toggle, the slider ends up disabled even though the user
                    // had just switched it on.
                    value = false
                }
                fragment.binding.noiseReductionSlider.isEnabled = value
                return
            }
            1 -> {
                val profileSettings = fragment.viewModel.profileSettings
                // rsEnabled is updated at once through value, which must run on the main thread.
                // The same flag is also written to prefs under its own key, and apply queues that
                // write without blocking.
                profileSettings.rsEnabled.value = checked
                profileSettings.prefs.edit().putBoolean("Shared Preference RS", checked).apply()
                return
            }
            2 -> {
                val profileSettings = fragment.viewModel.profileSettings
                profileSettings.afsEnabled.value = checked
                profileSettings.prefs.edit().putBoolean("Shared Preference AFS", checked).apply()
                return
            }
            3 -> {
                val profileSettings = fragment.viewModel.profileSettings
                // ownVoice uses postValue, so observers see the change only on a later main-thread
                // pass. Unlike RS, AFS and advanced test, nothing is written to prefs here.
                profileSettings.ownVoice.postValue(checked)
                return
            }
            4 -> {
                if (fragment.viewModel.isSubscribed()) {
                    fragment.viewModel.profileSettings.setLorranor(checked)
                } else {
                    fragment.viewModel.setBannerOptions(2)
                    // For subscription-gated switches the switch is reset before the banner opens.
                    // Banner option 2 is lorranor, 1 is frequency compression and 3 is dynamic
                    // thresholds.
                    compoundButton.isChecked = false
                    val intent = Intent(fragment.context, BannerOptionActivity::class.java)
                    intent.putExtra("banner", true)
                    fragment.startActivity(intent)
                }
                return
            }
            5 -> {
                if (fragment.viewModel.isSubscribed()) {
                    // Lorranor is written straight to profileSettings. Frequency compression and
                    // dynamic thresholds are instead written through view model methods.
                    fragment.viewModel.setFrequencyCompression(checked)
                } else {
                    compoundButton.isChecked = false
                    fragment.viewModel.setBannerOptions(1)
                    val intent = Intent(fragment.context, BannerOptionActivity::class.java)
                    intent.putExtra("banner", true)
                    fragment.startActivity(intent)
                }
                return
            }
            6 -> {
                if (fragment.viewModel.isSubscribed()) {
                    fragment.viewModel.setDynamicThresholds(checked)
                } else {
                    compoundButton.isChecked = false
                    fragment.viewModel.setBannerOptions(3)
                    val intent = Intent(fragment.context, BannerOptionActivity::class.java)
                    intent.putExtra("banner", true)
                    fragment.startActivity(intent)
                }
                return
            }
            7 -> {
                val profileSettings = fragment.viewModel.profileSettings
                profileSettings.advancedTest.value = checked
                profileSettings.prefs.edit().putBoolean("Shared Preference Advanced Test", checked).apply()
                return
            }
            8 -> {
                val profileSettings = fragment.viewModel.profileSettings
                profileSettings.setCompressionAuto(checked)
                // The manual compression slider is usable only while auto compression is off, so
                // checked true disables it.
                fragment.binding.compressionSlider.isEnabled = !checked
                return
            }
        }
        throw NullPointerException()
    }
}

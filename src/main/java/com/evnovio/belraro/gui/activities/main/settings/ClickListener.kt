/*
 * Handles taps on three settings rows by the index given at construction. It opens the hearing
 * test, the profile list or LorranorActivity. The hearing test and lorranor paths check
 * subscription first. When that check fails, they go to the purchase offer destination or to
 * BannerOptionActivity, and the banner option is set on the view model before the intent is
 * started.
 */
package com.evnovio.belraro.gui.activities.main.settings

import android.content.Intent
import android.view.View
import androidx.navigation.fragment.findNavController
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.activities.banner.option.BannerOptionActivity
import com.evnovio.belraro.gui.activities.lorranor.LorranorActivity

/**
 * Index 0 is the new-profile row, 1 is my profiles and 2 is the lorranor-mask row. Any other index
 * throws NullPointerException.
 */
internal class ClickListener(private val index: Int, private val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> {
                if (fragment.viewModel.isSubscribed()) {
                    // Creating a new profile starts from the hearing test, and only subscribers
                    // reach it.
                    fragment.findNavController().navigate(R.id.action_settingsFragment_to_hearingTestActivity, null, null)
                } else fragment.findNavController().navigate(R.id.action_global_purchaseOfferActivity, null, null)
                return
            }
            1 -> {
                // The profile list opens without any subscription check.
                fragment.findNavController().navigate(R.id.action_settingsFragment_to_myProfilesActivity, null, null)
                return
            }
            2 -> {
                if (fragment.viewModel.isSubscribed()) {
                    fragment.startActivity(Intent(fragment.requireActivity(), LorranorActivity::class.java))
                } else {
                    // Banner option 2 is the lorranor banner, the same one the lorranor switch
                    // shows.
                    fragment.viewModel.setBannerOptions(2)
                    val intent = Intent(fragment.context, BannerOptionActivity::class.java)
                    intent.putExtra("banner", true)
                    fragment.startActivity(intent)
                }
                return
            }
        }
        throw NullPointerException()
    }
}

/*
 * Shows one of three promotional banner variants with a weekly subscription offer, then sends the
 * user on to the main screen. onViewCreated reads the option number from the default shared
 * preferences and uses it to index four parallel resource arrays. It also wires up the buy, close
 * and "not interesting" controls. A successful purchase or a "not interesting" tap clears that
 * option's preference flag before navigating. isTimerMode must be set before the view is created,
 * because it is read only there, and a coroutine countdown reveals the close button after about
 * five seconds.
 */
package app.banner.option

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import app.billing.SubscriptionViewModel
import app.permission.ui.LocalizedActivity
import app.ui.binding.FragmentBannerOptionBinding
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.activities.main.MainActivity
import com.evnovio.belraro.gui.extended.ExtApplication
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

class BannerOptionFragment : Fragment() {

    /*===== PARAMETERS =====*/
    companion object {
        private const val DEFAULT_POSITION = 0
        private const val SHARED_BANNER_OPTIONS = "Shared Banner Options"
        private const val KEY_SHARED_BANNER_FREQ_SHIFT = "Shared Banner Freq Shift"
        private const val KEY_SHARED_BANNER_LORRANOR = "Shared Banner Lorranor"
        private const val KEY_SHARED_BANNER_ADAPTATION = "Shared Banner Adaptation"
    }

    /*===== VARIABLES =====*/
    private val titleResIds = arrayOf(
        R.string.banner_title_option_1,
        R.string.banner_title_option_2,
        R.string.banner_title_option_3
    )
    /**
     * Parallel to titleResIds: entry i of every array belongs to option i + 1.
     */
    private val nameResIds = arrayOf(
        R.string.banner_option_1_name,
        R.string.banner_option_2_name,
        R.string.banner_option_3_name
    )
    private val descriptionResIds = arrayOf(
        R.string.banner_option_1_description,
        R.string.banner_option_2_description,
        R.string.banner_option_3_description
    )
    private val rawResIds = arrayOf(
        R.raw.option_freq_shift,
        R.raw.option_lorranor,
        R.raw.option_intelligent_adaptation
    )

    /*===== BINDING & DIALOGS =====*/
    private lateinit var binding: FragmentBannerOptionBinding

    /*===== STATE =====*/
    var isTimerMode: Boolean = false

    /*===== INIT =====*/
    private val viewModel: SubscriptionViewModel by viewModels()


    /**
     * Maps an option number to its own preference flag key, so tag 2 gives the Lorranor key; any
     * value outside 1..3 falls back to the frequency-shift key.
     */
    private fun getPrefKey(tag: Int) = when (tag) {
        1 -> KEY_SHARED_BANNER_FREQ_SHIFT
        2 -> KEY_SHARED_BANNER_LORRANOR
        3 -> KEY_SHARED_BANNER_ADAPTATION
        else -> KEY_SHARED_BANNER_FREQ_SHIFT
    }

    /**
     * Finishing the host activity after starting MainActivity keeps the banner off the back stack.
     */
    private fun navigateToMain() {
        startActivity(Intent(requireContext(), MainActivity::class.java))
        requireActivity().finish()
    }



    /*===== LIFECYCLE =====*/
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBannerOptionBinding.inflate(inflater)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val sharedPrefs =
            PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext())
        // Defaults to 1 when nothing is stored, and abs turns a stored -2 into tag 2, which gives
        // index 1; the arrays hold three entries, so the index must land in 0..2.
        val tag = kotlin.math.abs(sharedPrefs.getInt(SHARED_BANNER_OPTIONS, 1))
        val index = tag - 1

        // Set UI
        binding.tvTitle.text = getString(titleResIds[index])
        binding.tvName.text = getString(nameResIds[index])
        binding.tvDescription.text = getString(descriptionResIds[index])
        binding.moveGifView.setResourceId(rawResIds[index])


        // Terms of service and privacy policy links
        binding.tvTermsOfService.movementMethod = LinkMovementMethod.getInstance()
        // LinkMovementMethod is needed so the anchors parsed by Html.fromHtml respond to taps.
        binding.tvTermsOfService.text =
            Html.fromHtml(getString(R.string.subscriptions_terms_of_use))

        binding.tvPrivacyPolicy.movementMethod = LinkMovementMethod.getInstance()
        binding.tvPrivacyPolicy.text =
            Html.fromHtml(getString(R.string.subscriptions_privacy_policy))



        // Set buy button state
        val weekProduct = viewModel.getWeekProduct()
        // Inserts the week product's price into the localized format string using the device
        // locale.
        binding.tvPricePerWeek.text = String.format(
            Locale.getDefault(),
            getString(R.string.banner_price_per_week_1),
            weekProduct.price
        )

        // The progress indicator is shown only when purchase returns true.
        binding.btnBuy.setOnClickListener {
            if (viewModel.purchase(requireActivity(), weekProduct.id))
                (requireActivity() as LocalizedActivity).showProgress()
        }


        // The observer is bound to the view lifecycle, so it stops with the view. Progress is
        // dismissed on either outcome, but only success clears the flag and leaves the screen.
        viewModel.purchaseSuccess.observe(viewLifecycleOwner) { isSuccess ->
            (requireActivity() as LocalizedActivity).dismissProgress()
            if (isSuccess) {
                sharedPrefs.edit()
                    .putBoolean(getPrefKey(tag), false)
                    .apply()
                navigateToMain()
            }
        }


        // Set "Not interesting" button state
        if (!isTimerMode || viewModel.subscription.value!!.state != 1) {
            // The link shows only in timer mode when the subscription state equals 1; in every
            // other case it stays hidden with no click listener.
            binding.tvNotInteresting.visibility = View.GONE
        } else {
            binding.tvNotInteresting.visibility = View.VISIBLE
            binding.tvNotInteresting.setOnClickListener {
                sharedPrefs.edit()
                    .putBoolean(getPrefKey(tag), false)
                    .apply()
                navigateToMain()
            }
        }


        binding.btnClose.setOnClickListener {
            navigateToMain()
        }

        // In timer mode the close button keeps its layout space but stays hidden until the
        // countdown ends.
        if (isTimerMode) {
            binding.btnClose.visibility = View.INVISIBLE
        } else {
            binding.btnClose.visibility = View.VISIBLE
        }


        // Count down from 5 once per second, then show the close button
        lifecycleScope.launch {
            // Six passes show 5 through 1 for one second each; on the pass with i == 0 the timer
            // is hidden and the close button revealed before the final text and delay.
            for (i in 5 downTo 0) {
                if (i == 0) {
                    binding.tvTimer.visibility = View.INVISIBLE
                    binding.btnClose.visibility = View.VISIBLE
                }
                binding.tvTimer.text = i.toString()
                delay(1_000)
            }
        }
    }
}

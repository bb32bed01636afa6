/*
 * Shows a nine-page paywall pager. A row of spot icons marks the current page, and tapping a page
 * plays its sample sound through one shared MediaPlayer, with selectedSound telling the pages
 * which one is playing. Buttons buy one of two month products through the billing view model, or
 * sign in with Google to claim a free subscription checked by the validation server. onViewCreated
 * wires the views, observers and listeners; completeOnboarding closes the screen, first opening
 * the main activity on a first run. On a first run the close button stays hidden while a
 * background thread counts down five seconds.
 */
package app.subscription

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import app.billing.SubscriptionViewModel
import app.permission.ui.LocalizedActivity
import app.permission.ui.PermissionFragment
import app.server.validation.ValidationServerShell
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.activities.main.MainActivity
import com.evnovio.belraro.gui.extended.ExtApplication
import com.evnovio.belraro.models.billing.Subscription
import belraro.analytics.PaywallSource
import belraro.analytics.SubscriptionTracker
import app.ui.googleauth.GoogleAuthFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SubscriptionNewFragment : PermissionFragment() {
    companion object {
        /**
         * Page shown when the host leaves initialPage unchanged.
         */
        const val DEFAULT_PAGE_INDEX = 0
    }

    /**
     * Selected icon per page, indexed by page; pageCount is this array's size, so
     * spotIconsInactive and spotList must have the same nine entries.
     */
    private val spotIconsActive = arrayOf(
        R.drawable.svg_cn_buy_1_e,
        R.drawable.svg_cn_buy_2_e,
        R.drawable.svg_cn_buy_3_e,
        R.drawable.svg_cn_buy_4_e,
        R.drawable.svg_cn_buy_5_e,
        R.drawable.svg_cn_buy_6_e,
        R.drawable.svg_cn_buy_7_e,
        R.drawable.svg_cn_buy_8_e,
        R.drawable.svg_cn_buy_9_e
    )
    private val spotIconsInactive = arrayOf(
        R.drawable.svg_cn_buy_1_d,
        R.drawable.svg_cn_buy_2_d,
        R.drawable.svg_cn_buy_3_d,
        R.drawable.svg_cn_buy_4_d,
        R.drawable.svg_cn_buy_5_d,
        R.drawable.svg_cn_buy_6_d,
        R.drawable.svg_cn_buy_7_d,
        R.drawable.svg_cn_buy_8_d,
        R.drawable.svg_cn_buy_9_d
    )
    /**
     * Filled in onViewCreated; reading it earlier throws.
     */
    private lateinit var spotList: Array<ImageView>
    /**
     * Index of the page whose sound is playing, or null when nothing plays; every page fragment
     * receives this same LiveData.
     */
    private val selectedSound = MutableLiveData<Int>()
    private val pageCount = spotIconsActive.size
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Page whose spot currently shows the active icon, so onPageSelected knows which spot to
     * switch back to inactive.
     */
    private var currentPage: Int = 0
    /**
     * Exposed as a plain field so callers can set it before the view is created; it must lie in
     * 0..8, or indexing spotList and the icon arrays throws.
     */
    @JvmField
    var initialPage: Int = DEFAULT_PAGE_INDEX
    /**
     * Read once when the fragment is constructed; completeOnboarding writes false to preferences,
     * but this instance keeps the value it read.
     */
    private val firstRun = PreferenceManager
        .getDefaultSharedPreferences(ExtApplication.getAppContext())
        .getBoolean("Shared Preference First Run App", true)
    /**
     * The persisted counter advances only when this property is first read.
     */
    private val registrationCount: Int by lazy(RegistrationCountUpdate)
    /**
     * Set by the sign-in button; while true, a subscription state of 1 does not finish onboarding.
     */
    internal var purchasing: Boolean = false
    private val validationServer = app.server.validation.ValidationServerShell
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscriptions_new, container, false)
    }

    /**
     * Set in onViewCreated; the price labels, startPurchase and the purchase buttons all depend on
     * it.
     */
    internal lateinit var billingViewModel: SubscriptionViewModel

    /**
     * Reacts only to the sign-in request code; any other result code, cancellation included, ends
     * in the error dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GoogleAuthFragment.RC_SIGN_IN) {

            when (resultCode) {
                Activity.RESULT_OK -> {
                    val activity = requireActivity() as LocalizedActivity
                    // Progress is shown before the server check suspends and dismissed after the
                    // result dialog is shown, both on the activity captured here, which the
                    // fragment may have left by the time the check answers.
                    GlobalScope.launch(Dispatchers.Main) {
                        activity.showProgress()
                        // OK shows a congratulation dialog closed through ExitDialogListenerAlt,
                        // ALREADY shows a warning closed through ExitDialogListener, and ERROR
                        // shows the shared error dialog that finishes the activity.
                        val free = validationServer.getSubForGoogleAuth()
                        when (free) {
                            ValidationServerShell.SubAuthResult.OK -> {
                                val builder = AlertDialog.Builder(activity)
                                builder.setTitle(R.string.ad_title_congratulation_bold)
                                builder.setCancelable(false)
                                builder.setMessage(R.string.ad_message_free_sub_ok)
                                builder.setPositiveButton(R.string.ad_button_ok, ExitDialogListenerAlt(this@SubscriptionNewFragment))
                                builder.show()
                            }
                            ValidationServerShell.SubAuthResult.ALREADY -> {
                                val builder = AlertDialog.Builder(activity)
                                builder.setTitle(R.string.ad_title_warning_bold)
                                builder.setCancelable(false)
                                builder.setMessage(R.string.ad_message_free_sub_already)
                                builder.setPositiveButton(R.string.ad_button_ok, ExitDialogListener(this@SubscriptionNewFragment))
                                builder.show()
                            }
                            // Passes the captured activity, so the dialog does not depend on the
                            // fragment still being attached.
                            ValidationServerShell.SubAuthResult.ERROR -> showFreeSubError(activity)
                        }
                        // Runs as soon as a dialog is shown, not when the user answers it.
                        activity.dismissProgress()
                    }
                }
                else -> {
                    showFreeSubError()
                }
            }
        }
    }

    /**
     * The confirmation is reported and progress shown only when purchase returns true; the
     * purchaseSuccess observer later hides that progress.
     */
    internal fun startPurchase(productId: String, position: Int) {
        if (billingViewModel.purchase(requireActivity(), productId)) {
            SubscriptionTracker.INSTANCE.reportConfirm(PaywallSource.DIALOG, position)
            (requireActivity() as LocalizedActivity).showProgress()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to this fragment, so the observers below and the purchase buttons share one view
        // model instance.
        billingViewModel = ViewModelProvider(this).get(SubscriptionViewModel::class.java)
        billingViewModel.subscription.observe(viewLifecycleOwner, Observer<Subscription> { state ->
            when {
                // State 1 counts as subscribed: report success and close the screen unless sign-in
                // is in progress; every other state is reported as a cancel.
                state.state == 1 -> {
                    SubscriptionTracker.INSTANCE.reportOk(PaywallSource.DIALOG, null)
                    if (!purchasing) {
                        completeOnboarding()
                    }
                }
                else -> {
                    SubscriptionTracker.INSTANCE.reportCancel(PaywallSource.DIALOG, null)
                }
            }
        })
        // Hides the progress that startPurchase showed.
        billingViewModel.purchaseSuccess.observe(viewLifecycleOwner, Observer {
            (requireActivity() as LocalizedActivity).dismissProgress()
        })
        // Both close buttons finish onboarding; further down, only btn_close_buy is made visible.
        requireView().findViewById<ImageButton>(R.id.btn_close_buy).setOnClickListener(ButtonClickListener(3, this))
        requireView().findViewById<ImageButton>(R.id.btn_close_reg).setOnClickListener(ButtonClickListener(4, this))
        val iv1 = requireView().findViewById<ImageView>(R.id.iv_1)
        val iv2 = requireView().findViewById<ImageView>(R.id.iv_2)
        val iv3 = requireView().findViewById<ImageView>(R.id.iv_3)
        val iv4 = requireView().findViewById<ImageView>(R.id.iv_4)
        val iv5 = requireView().findViewById<ImageView>(R.id.iv_5)
        val iv6 = requireView().findViewById<ImageView>(R.id.iv_6)
        val iv7 = requireView().findViewById<ImageView>(R.id.iv_7)
        val iv8 = requireView().findViewById<ImageView>(R.id.iv_8)
        val iv9 = requireView().findViewById<ImageView>(R.id.iv_9)

        // The order must match the icon arrays, because spotList[i] shows icon i.
        spotList = arrayOf(iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9)

        currentPage = initialPage
        // Only the initial spot is set active here.
        spotList[initialPage].setImageResource(spotIconsActive[initialPage])
        requireView().findViewById<ViewPager>(R.id.pager).adapter = SpotsPagerAdapter(childFragmentManager)
        // Set before the change listener is added, so onPageSelected does not fire for the initial
        // page; the button visibility further down covers that case.
        requireView().findViewById<ViewPager>(R.id.pager).setCurrentItem(initialPage, false)
        requireView().findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // The new spot is activated before the old one is deactivated, and currentPage is
                // updated last so the old index is still known.
                spotList[position].setImageResource(spotIconsActive[position])
                spotList[currentPage].setImageResource(spotIconsInactive[currentPage])
                currentPage = position
                // Page 0 hides prev, page 8 (pageCount - 1) hides next, and any page in between
                // shows both; for example, going from 0 to 1 makes both visible.
                if (position == 0) {
                    requireView().findViewById<ImageButton>(R.id.btn_prev).visibility = View.INVISIBLE
                } else if (position == (pageCount - 1)) {
                    requireView().findViewById<ImageButton>(R.id.btn_next).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<ImageButton>(R.id.btn_prev).visibility = View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.btn_next).visibility = View.VISIBLE
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        requireView().findViewById<ImageButton>(R.id.btn_next).setOnClickListener(ButtonClickListener(5, this))
        requireView().findViewById<ImageButton>(R.id.btn_prev).setOnClickListener(ButtonClickListener(6, this))
        // Same visibility rule as onPageSelected, applied once because the listener never saw the
        // initial page.
        if (initialPage == 0) {
            requireView().findViewById<ImageButton>(R.id.btn_prev).visibility = View.INVISIBLE
        } else if(initialPage == (pageCount - 1)){
            requireView().findViewById<ImageButton>(R.id.btn_next).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ImageButton>(R.id.btn_prev).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.btn_next).visibility = View.VISIBLE
        }
        // Prices come from the view model's products, so this needs billingViewModel to be set
        // above.
        requireView().findViewById<TextView>(R.id.tv_then_price).text = getString(R.string.subscriptions_price_per_month_2, billingViewModel.getMonthProduct().price)
        requireView().findViewById<Button>(R.id.btn_1_year_buy).text = getString(R.string.subscriptions_price_per_year, billingViewModel.getAnnualProduct().price)
        requireView().findViewById<TextView>(R.id.tv_terms_of_service).movementMethod = LinkMovementMethod.getInstance()
        // Html.fromHtml turns the string's markup into links, and LinkMovementMethod lets them be
        // clicked.
        requireView().findViewById<TextView>(R.id.tv_terms_of_service).text = Html.fromHtml(requireContext().getString(R.string.subscriptions_terms_of_use))
        requireView().findViewById<TextView>(R.id.tv_privacy_policy).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tv_privacy_policy).text = Html.fromHtml(requireContext().getString(R.string.subscriptions_privacy_policy))

        requireView().findViewById<Button>(R.id.btn_1_month_buy).setText(R.string.subscriptions_start_trial)
        requireView().findViewById<Button>(R.id.btn_1_month_buy).setOnClickListener(ButtonClickListener(0, this))
        requireView().findViewById<Button>(R.id.btn_1_year_buy).setText(R.string.subscriptions_skip_trial)
        // Action 1 buys the product from getMonthWotProduct, while this button shows the annual
        // product's price set above.
        requireView().findViewById<Button>(R.id.btn_1_year_buy).setOnClickListener(ButtonClickListener(1, this))

        // The buy group is shown and the register group hidden, but the registration button is
        // still wired to sign-in.
        requireView().findViewById<Group>(R.id.group_register).visibility = View.GONE
        requireView().findViewById<Group>(R.id.group_buy).visibility = View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.btn_close_buy).visibility = View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.btn_close_reg).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.btn_registration).setOnClickListener(ButtonClickListener(2, this))

        // On a first run the close button stays hidden until the countdown reaches 0.
        if (firstRun) {
            requireView().findViewById<ImageButton>(R.id.btn_close_buy).visibility = View.INVISIBLE
            // Counts down the seconds before the close button is shown; the view may already be gone.
            val handler = Handler(Handler.Callback {
                // The last message, 0, hides the timer and shows the close button; every message,
                // 0 included, writes its number into the timer text.
                if (it.what == 0) {
                    getView()?.findViewById<TextView>(R.id.tv_timer)?.visibility = View.INVISIBLE
                    getView()?.findViewById<ImageButton>(R.id.btn_close_buy)?.visibility = View.VISIBLE
                }
                getView()?.findViewById<TextView>(R.id.tv_timer)?.text = it.what.toString()
                true
            })
            val runnable = CountdownRunnable(handler)
            val thread = Thread(runnable)
            // Messages arrive at about 0, 1, 2, 3, 4 and 5 seconds carrying 5 down to 0, and the
            // thread ends a second after the last one.
            thread.start()
        }
    }


    /**
     * Back always finishes onboarding and returns true, so the press is consumed.
     */
    override fun handleBackPress(): Boolean {
        completeOnboarding()
        return true
    }

    /**
     * On a first run it clears the flag and starts MainActivity before finishing; otherwise it
     * only finishes the current activity.
     */
    internal fun completeOnboarding() {
        if (firstRun) {
            PreferenceManager
                .getDefaultSharedPreferences(ExtApplication.getAppContext())
                .edit()
                .putBoolean("Shared Preference First Run App", false)
                .apply()
            startActivity(Intent(requireActivity(), MainActivity::class.java))
        }
        requireActivity().finish()
    }

    /**
     * Only the visible page is resumed; all page fragments are built eagerly, one per page, when
     * the adapter is created.
     */
    private inner class SpotsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val pageFragments = Array(pageCount) {
            // The tap callback receives the page index. selectedSound holds the index that is
            // playing, or null when nothing plays.
            PremiumPageFragment.newInstance(it, selectedSound) {
                // Three cases: tapping the playing page stops it and clears the selection; tapping
                // another page while one plays swaps in a new player; with nothing playing, any
                // old player is released and a new one started.
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    if (selectedSound.value != null && selectedSound.value!! == it) {
                        // Stopped but not released; the next tap takes the outer else branch,
                        // which releases it.
                        mediaPlayer!!.stop()
                        selectedSound.value = null
                    } else {
                        selectedSound.value = it
                        mediaPlayer!!.stop()
                        mediaPlayer!!.release()
                        // TrackResources.sounds is indexed by page, so it needs at least pageCount
                        // entries.
                        mediaPlayer = MediaPlayer.create(ExtApplication.getAppContext(), TrackResources.sounds[it])
                        mediaPlayer!!.start()
                        // Clears the selection when playback ends, so the page no longer shows as
                        // playing.
                        mediaPlayer!!.setOnCompletionListener { _ -> selectedSound.value = null }
                    }
                } else {
                    selectedSound.value = it
                    // Releases any earlier player, including one stopped by onStop or by a second
                    // tap on its page.
                    mediaPlayer?.release()
                    mediaPlayer = MediaPlayer.create(ExtApplication.getAppContext(), TrackResources.sounds[it])
                    mediaPlayer!!.start()
                    mediaPlayer!!.setOnCompletionListener { _ -> selectedSound.value = null }
                }
            }
        }

        override fun getCount() = pageFragments.size

        override fun getItem(position: Int) = pageFragments[position]
    }

    /**
     * The default asks the fragment for its activity; the sign-in coroutine passes the activity it
     * captured. OK finishes that activity.
     */
    private fun showFreeSubError(activity: Activity = requireActivity()) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.ad_title_warning_bold)
        builder.setCancelable(false)
        builder.setMessage(R.string.ad_message_free_sub_error)
        builder.setPositiveButton(R.string.ad_button_ok) { _, _ -> activity.finish() }
        builder.show()
    }

    /**
     * Silences playback and clears the selection when the screen stops; the player is kept and
     * released on the next tap.
     */
    override fun onStop() {
        super.onStop()
        mediaPlayer?.stop()
        selectedSound.value = null
    }
}

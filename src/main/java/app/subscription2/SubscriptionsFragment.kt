/*
 * Shows the user's current subscription and a list of products to buy, driven by LiveData from a
 * SubscriptionViewModel. Observers on subscription, productDetails and purchaseSuccess fill the
 * status texts, rebuild the list adapter and hide the progress indicator. A tap on the list starts
 * a purchase and shows that progress, so showProgress and dismissProgress are paired through the
 * host activity. The host must be a LocalizedActivity, stored in onAttach before onViewCreated
 * uses it. Two more buttons open the store's subscription management page and refresh the view
 * model's state.
 */
package app.subscription2

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.billing.SubscriptionViewModel
import app.permission.ui.LocalizedActivity
import app.permission.ui.ScreenFragment
import app.permission.ui.ToolbarActivity
import com.evnovio.belraro.R
import belraro.analytics.PaywallSource
import belraro.analytics.SubscriptionTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat

class SubscriptionsFragment : ScreenFragment() {
    /**
     * Set in onAttach, which runs before onViewCreated, so the progress calls in the observers and
     * listeners find it set.
     */
    private lateinit var extActivity: LocalizedActivity
    private lateinit var billingViewModel: SubscriptionViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model lives as long as the fragment rather than the
        // activity.
        billingViewModel = ViewModelProvider(this)[SubscriptionViewModel::class.java]

        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed, and
        // requireView() inside the callback has a view to return.
        billingViewModel.subscription.observe(viewLifecycleOwner) {
            // 1: subscription is active, 3: subscription needs synchronisation
            when (it.state) {
                1 -> {
                    // The state-1 branch needs a non-null subscription id, because the product
                    // title is looked up by that id.
                    requireView().findViewById<TextView>(R.id.tv_sub_title).text =
                        billingViewModel.getProduct(it.id!!).title
                    // The pattern gives the day number, the full month name and a four-digit year,
                    // with month names in the resources' configured locale.
                    val format = SimpleDateFormat(
                        "d MMMM yyyy",
                        resources.configuration.locale
                    )
                    requireView().findViewById<TextView>(R.id.tv_sub_description).text =
                        format.format(it.realExpireTime)
                }

                3 -> {
                    requireView().findViewById<TextView>(R.id.tv_sub_title).text =
                        resources.getString(R.string.title_subscription_need_sync)
                    // Clears the description so an expiry date from an earlier state-1 update does
                    // not stay on screen.
                    requireView().findViewById<TextView>(R.id.tv_sub_description).text = ""
                }

                else -> {
                    requireView().findViewById<TextView>(R.id.tv_sub_title).text =
                        resources.getString(R.string.title_subscription_missing)
                    requireView().findViewById<TextView>(R.id.tv_sub_description).text = ""
                }
            }

        }

        billingViewModel.productDetails.observe(viewLifecycleOwner) {
            // The 3-month product and the getMonthWotProduct product are always hidden. When
            // isSriLanka is true, the week product is also hidden; otherwise three catalog
            // products are hidden instead.
            val products = if (billingViewModel.isSriLanka) {
                // Each emitted product is compared by id with the products the view model returns
                // for the hidden slots; the rest keep the map's iteration order.
                it.values.toList().filter {
                    it.id != billingViewModel.get3MonthProduct().id
                            && it.id != billingViewModel.getMonthWotProduct().id
                            && it.id != billingViewModel.getWeekProduct().id
                }
            } else {
                it.values.toList().filter {
                    it.id != billingViewModel.get3MonthProduct().id
                            && it.id != billingViewModel.getMonthWotProduct().id
                            && it.id != billingViewModel.getProduct(billingViewModel.catalog.weekAdaptationId).id
                            && it.id != billingViewModel.getProduct(billingViewModel.catalog.weekFreqShiftId).id
                            && it.id != billingViewModel.getProduct(billingViewModel.catalog.weekLorranorId).id
                }
            }

            val listView = requireView().findViewById<ListView>(R.id.lv_subs)
            // Each emission sets a new adapter, which replaces the whole list; the click handler
            // reads its items from this adapter.
            listView.adapter = SubscriptionAdapter(products)
            // INVISIBLE hides the no-data text but keeps its space in the layout.
            requireView().findViewById<TextView>(R.id.tv_sub_no_data).visibility =
                if (it.isNotEmpty()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
        }

        billingViewModel.purchaseSuccess.observe(viewLifecycleOwner) {
            // Any purchaseSuccess emission closes the progress indicator shown when the purchase
            // began.
            extActivity.dismissProgress()
        }


        // The no-data text shows until the first productDetails emission decides its visibility.
        requireView().findViewById<TextView>(R.id.tv_sub_no_data).visibility = View.VISIBLE

        val listView = requireView().findViewById<ListView>(R.id.lv_subs)
        // When isSamsung is true and a subscription is already active (state 1), a warning dialog
        // is shown instead of a purchase; otherwise the tapped product is bought.
        listView.setOnItemClickListener { parent: AdapterView<*>, _: View?, position: Int, _: Long ->
            if (billingViewModel.isSamsung
                && billingViewModel.subscription.value?.state == 1
            ) {
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.ad_title_warning_bold)
                    .setMessage("У вас уже есть купленная подписка. Для покупки другой подписки сначала откажитесь от предыдущей")
                    .setPositiveButton(
                        R.string.ad_button_ok,
                        CancelClickListener.INSTANCE
                    ).create().show()
            } else {
                // The position indexes straight into the adapter's items, which is the filtered
                // product list.
                val productId =
                    (parent.adapter as SubscriptionAdapter).items[position].id
                // Progress and the BUY confirmation report happen only when purchase() returns
                // true; a false return leaves the screen as it is.
                if (billingViewModel.purchase(requireActivity(), productId)) {
                    extActivity.showProgress()
                    SubscriptionTracker.INSTANCE.reportConfirm(PaywallSource.BUY, null)
                }
            }
        }

        // Builds the store subscriptions address, with the current subscription's id as sku and
        // this app's package name. It needs subscription.value to be set when the button is
        // clicked.
        requireView().findViewById<Button>(R.id.btn_management_subscriptions).setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "https://play.google.com/store/account/subscriptions?sku=${
                            billingViewModel.subscription.value!!.id
                        }&package=${requireContext().packageName}"
                    )
                )
            )
        }

        requireView().findViewById<Button>(R.id.btn_recover_subscription).setOnClickListener {
            // Runs on the Main dispatcher, so the progress calls touch the UI from the main
            // thread. Progress is shown before refresh() and dismissed after it returns.
            GlobalScope.launch(Dispatchers.Main) {
                extActivity.showProgress()
                billingViewModel.refresh()
                extActivity.dismissProgress()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not a LocalizedActivity.
        extActivity = context as LocalizedActivity
    }

    override fun initScreen() {
        (activity as ToolbarActivity).apply {
            configureToolbar(true, false, false)
            setTitleRes(R.string.toolbar_title_purchase)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_purchase, container, false)

    /**
     * Back finishes the whole activity rather than popping this fragment, and returning true marks
     * the press as handled.
     */
    override fun handleBackPress(): Boolean {
        requireActivity().finish()
        return true
    }

}

/*
 * Lists the subscription products from a SubscriptionViewModel, with close, restore and manage
 * buttons. onAttach keeps the host activity, which must be a LocalizedActivity, for its progress
 * indicator; onCreateView inflates the binding; onViewCreated then uses both to wire observers and
 * clicks. Each new product map rebuilds the adapter without the month product, and each purchase
 * result hides the progress indicator.
 */
package com.evnovio.belraro.gui.activities.options

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.SubscriptionViewModel
import app.billing.ProductInfo
import belraro.ui.purchase.PurchaseAdapter
import app.permission.ui.LocalizedActivity
import app.purchase.PurchaseClickHandler
import app.ui.binding.RecordListBinding
import com.evnovio.belraro.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PurchaseListFragment : Fragment() {
    lateinit var extActivity: LocalizedActivity
    private lateinit var binding: RecordListBinding

    lateinit var billingViewModel: SubscriptionViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RecordListBinding.inflate(inflater)
        return binding.rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.productList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        // Owned by this fragment, so the view model lives and dies with this fragment rather than
        // the activity.
        billingViewModel = ViewModelProvider(this).get(SubscriptionViewModel::class.java)
        billingViewModel.productDetails.observe(viewLifecycleOwner, object : Observer<Any> {
            override fun onChanged(details: Any) {
                details as Map<String, ProductInfo>
                val infos = ArrayList<ProductInfo>()
                // Drops the product whose id equals getMonthWotProduct().id; with three products
                // and one match, two rows are shown.
                details.values.forEach { value ->
                    if (value.id != billingViewModel.getMonthWotProduct().id) {
                        infos.add(value)
                    }
                }
                binding.productList.adapter = PurchaseAdapter(
                    infos,
                    PurchaseClickHandler(this@PurchaseListFragment))
                binding.productList.invalidate()
                // Judged on the full map, before the filter removes the month product.
                binding.emptyText.visibility = if (details.isNotEmpty()) View.INVISIBLE else View.VISIBLE
            }
        })

        billingViewModel.purchaseSuccess.observe(viewLifecycleOwner, object : Observer<Any> {
            override fun onChanged(success: Any) {
                // The emitted value is ignored; any emission hides the progress indicator.
                extActivity.dismissProgress()
            }
        })

        binding.closeImage.setOnClickListener(ActionClickListener(0, this@PurchaseListFragment))
        view.findViewById<View>(R.id.btn_recover_subscription).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Progress is shown, refresh runs, and progress is hidden, all on the main
                // dispatcher; GlobalScope ties the coroutine to no lifecycle.
                GlobalScope.launch(Dispatchers.Main) {
                    extActivity.showProgress()
                    billingViewModel.refresh()
                    extActivity.dismissProgress()
                }
            }
        })
        binding.manageButton.setOnClickListener(ActionClickListener(1, this@PurchaseListFragment))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a LocalizedActivity fails here with ClassCastException.
        extActivity = context as LocalizedActivity
    }
}

/*
 * Serves buttons of PurchaseListFragment by action code: 0 acts like a back press on the host
 * activity, 1 opens the Play Store subscription page for the current subscription id and this
 * app's package, and any other code throws.
 */
package com.evnovio.belraro.gui.activities.options

import android.content.Intent
import android.net.Uri
import android.view.View

class ActionClickListener(
    private val action: Int,
    private val fragment: PurchaseListFragment
) : View.OnClickListener
{
    override fun onClick(v: View?) {
        when (action) {
            0 -> fragment.requireActivity().onBackPressed()
            1 -> {
                // The subscription LiveData must hold a value when code 1 is clicked, or the
                // non-null assertion throws.
                val key = fragment.billingViewModel.subscription.value!!.id
                val pkg = fragment.requireContext().packageName
                val uri = Uri.parse("https://play.google.com/store/account/subscriptions?sku=$key&package=$pkg")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                fragment.startActivity(intent)
            }
            else -> throw NullPointerException()
        }
    }
}

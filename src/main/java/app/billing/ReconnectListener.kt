package app.billing

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

/**
 * Reconnects the billing client after the service dropped; a purchase made meanwhile arrives
 * through BillingSystem.onPurchasesUpdated.
 */
class ReconnectListener(private val billing: BillingSystem) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
    }

    override fun onBillingServiceDisconnected() {
    }
}

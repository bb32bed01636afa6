/*
 * Connects to the Play Billing client, loads subscription product details and owned purchases into
 * shared LiveData state, and runs the purchase and subscription-replacement flow. startConnection
 * must run first, because it builds the lateinit billingClient that every other method uses. Once
 * setup succeeds, it loads details and then purchases in order, then signals subscriptionReady.
 * launchPurchaseFlow reads the loaded details and the last stored purchase to decide whether to
 * replace a current subscription. The client reports each outcome to onPurchasesUpdated, which
 * acknowledges the purchase, confirms it with the validation server and posts purchaseResult.
 */
package app.billing

import android.app.Activity

import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.evnovio.belraro.gui.extended.ExtApplication
import com.evnovio.belraro.models.billing.Subscription

import app.events.SingleLiveEvent
import app.server.validation.ValidationServerShell

import java.util.ArrayList
import java.util.HashMap

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BillingSystem : PurchaseManager, PurchasesUpdatedListener {
    /**
     * The catalog and both LiveData fields below come from this shared application state, so
     * values posted here reach observers elsewhere in the app.
     */
    private val state = ExtApplication.instance.subscriptionState
    private val catalog: SubscriptionCatalog = state.paymentGateway
    private val validationServer = ValidationServerShell
    private val skuDetailsLive: MutableLiveData<Map<String, ProductInfo>> = state.subscriptionsByKey
    private val subscriptionLive: MutableLiveData<Subscription> = state.subscriptionLiveData
    /**
     * One-shot event: true once a successful purchase has been handled, false when a purchase
     * fails or is cancelled.
     */
    @JvmField
    val purchaseResult = SingleLiveEvent<Boolean>()
    /**
     * One-shot event: true after details and purchases have loaded, false if billing setup fails.
     */
    @JvmField
    val subscriptionReady = SingleLiveEvent<Boolean>()
    /**
     * Assigned only in startConnection, so calling any other method before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    /**
     * In the billing library, response code -1 means the service is disconnected and 0 means OK.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        if (responseCode != -1) {
            if (responseCode == 0 && purchases != null) {
                // Only the first purchase in the list is acknowledged and confirmed.
                val purchase = purchases[0]
                GlobalScope.launch {
                    // purchases without the "acknowledged" flag count as acknowledged
                    var result = true
                    // The coroutine stays suspended until BillingResponseCallback resumes the
                    // continuation, and its value becomes result.
                    if (!purchase.isAcknowledged) result =
                        suspendCoroutine<Boolean> { continuation ->
                            val purchaseToken = purchase.purchaseToken
                                ?: throw IllegalArgumentException("Purchase token must be set")
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build()
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, BillingResponseCallback(continuation))
                        }
                    // Server confirmation happens only if the purchase was already acknowledged or
                    // acknowledgement succeeded, but purchaseResult is posted true either way.
                    if (result) validationServer.confirmSubFromServer(purchase.sku, purchase.purchaseToken)
                    purchaseResult.postValue(true)
                }
                return
            }
        } else {
            // service disconnected: reconnect if needed
            if (!billingClient.isReady) billingClient.startConnection(ReconnectListener(this))
        }
        // Reached for every non-OK code, for OK with a null list, and after a reconnect attempt;
        // it sets the value directly instead of posting it.
        purchaseResult.value = false
    }

    /**
     * Returns false when no details have loaded yet or the id has no loaded details.
     */
    override fun launchPurchaseFlow(activity: Activity, id: String): Boolean {
        // This refreshes state.lastPurchase, which is read a few lines below.
        queryPurchases()
        val skuDetails = skuDetailsLive.value
        if (skuDetails != null) {
            val originalJson = skuDetails[id]?.originalJson ?: return false
            val skuDetail = SkuDetails(originalJson)
            val currentPurchase = state.lastPurchase
            val currentSub = subscriptionLive.value
            val oldSubscriptionActive = subscriptionLive.value
            // The current subscription becomes the one to replace only when the new id is none of
            // the three week, month or annual ids, the current id is in the catalog, and its state
            // is 1. For example, buying weekId always gives a plain purchase.
            var oldSku =
                if (!(id == GoogleSubscriptionCatalog.weekId ||
                            id == GoogleSubscriptionCatalog.monthId ||
                            id == GoogleSubscriptionCatalog.annualId) && currentSub != null && currentSub.getId() != null && (catalog.getAllIds()
                        .contains(currentSub.getId())) && oldSubscriptionActive != null && oldSubscriptionActive.getState() == 1
                ) {
                    currentSub.getId()
                } else {
                    null
                }
            // A replacement needs both the old sku and a token, so with no lastPurchase the old
            // sku is cleared and a plain purchase is launched.
            val purchaseToken = if (oldSku != null && currentPurchase != null) {
                currentPurchase.purchaseToken
            } else {
                oldSku = null
                null
            }

            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail)
            // Passing the old sku and token makes the flow replace the existing subscription
            // instead of adding a second one.
            if (oldSku != null) flowParams.setOldSku(oldSku, purchaseToken)
            // A rejected launch is passed to onPurchasesUpdated with no purchases, and the method
            // still returns true. True means the request was handled, not that anything was
            // bought.
            val billingResult = billingClient.launchBillingFlow(activity, flowParams.build())
            if (billingResult.responseCode != 0) onPurchasesUpdated(billingResult, null)
            return true
        }
        return false
    }

    override fun endConnection() {
        billingClient.endConnection()
    }

    /**
     * Any failure leaves a null list, in which case neither the preferences nor lastPurchase
     * change.
     */
    fun queryPurchases() {
        // This reads purchases synchronously from the client, unlike the SKU details query, which
        // answers through a callback.
        val subsResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if (subsResult.purchasesList != null) {
            // All three ids start false, so any subscription no longer returned is saved as not
            // owned.
            val checkOnlineSubs: MutableMap<String, Boolean> = HashMap(3)
            checkOnlineSubs[GoogleSubscriptionCatalog.monthId] = false
            checkOnlineSubs[GoogleSubscriptionCatalog.annualId] = false
            checkOnlineSubs[GoogleSubscriptionCatalog.weekId] = false
            subsResult.purchasesList?.let { purchases ->
                for (subs in purchases) {
                    // Purchases of any other sku overwrite lastPurchase in turn, so the last one
                    // in the list is kept.
                    if (checkOnlineSubs.containsKey(subs.sku)) checkOnlineSubs[subs.sku] =
                        true else state.lastPurchase = subs
                }
            }
            checkOnlineSubs.run {
                for ((key, value) in checkOnlineSubs) {
                    when (key) {
                        GoogleSubscriptionCatalog.weekId, GoogleSubscriptionCatalog.monthId, GoogleSubscriptionCatalog.annualId -> {
                            // Each sku id is used directly as the preference key, and apply writes
                            // it asynchronously.
                            PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext())
                                .edit()
                                .putBoolean(key, value)
                                .apply()
                        }
                        else -> {
                            throw IllegalArgumentException("subscriptionOptionSave -> unknown skuID ")
                        }
                    }
                }
            }
        }
    }

    /**
     * This suspends until SkuDetailsCallback resumes it. Every path must call the callback exactly
     * once, while an empty id throws before any callback runs.
     */
    suspend fun querySkuDetails() = suspendCoroutine<Unit> { continuation ->
        val skuIds: MutableList<String> = ArrayList(catalog.getAllIds())
        val callback = SkuDetailsCallback(continuation, this)
        for (sku in skuIds) {
            // Every id is checked before the query is sent.
            if (sku.isEmpty()) {
                throw IllegalArgumentException("SKU must be set.")
            }
        }
        val params = SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(BillingClient.SkuType.SUBS).build()
        // The callback posts the results and then resumes the suspended coroutine.
        billingClient.querySkuDetailsAsync(params, callback)
    }

    /**
     * Builds a new client with this object as the purchase listener; the library requires
     * enablePendingPurchases before build.
     */
    fun startConnection() {
        val context = ExtApplication.getAppContext()
            ?: throw IllegalArgumentException("Please provide a valid Context.")
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()

        billingClient.startConnection(object : BillingClientStateListener {
            // Nothing happens here; reconnection is only tried from onPurchasesUpdated when it
            // receives code -1.
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val billingResponse = billingResult.responseCode
                if (billingResponse == 0) {
                    // SKU details load before purchases, and subscriptionReady becomes true only
                    // after both finish.
                    GlobalScope.launch(Dispatchers.Main) {
                        querySkuDetails()
                        queryPurchases()
                        subscriptionReady.postValue(true)
                    }
                } else {
                    subscriptionReady.value = false
                }

            }
        })
    }

    /**
     * Resumes the waiting querySkuDetails coroutine once per response, after publishing a map of
     * products keyed by sku.
     */
    class SkuDetailsCallback(
        private val continuation: Continuation<Unit>,
        private val billing: BillingSystem
    ) : SkuDetailsResponseListener {
        override fun onSkuDetailsResponse(billingResult: BillingResult, productList: MutableList<SkuDetails>?) {
            // A failed response or a null list posts an empty map, so launchPurchaseFlow then
            // returns false for every id.
            if (billingResult.responseCode != 0) billing.skuDetailsLive.postValue(emptyMap()) else if (productList != null) {
                val productsByPlanId: MutableMap<String, ProductInfo> =
                    HashMap()
                // Products are keyed by sku, so if two share a key the later one wins.
                for (product in productList) productsByPlanId[product.sku] =
                    ProductInfo(
                        product.sku,
                        product.price,
                        billing.catalog.getTitle(product.sku),
                        product.description,
                        product.originalJson
                    )
                // postValue delivers on the main thread later, so skuDetailsLive.value may still
                // hold the old map right after this call.
                billing.skuDetailsLive.postValue(productsByPlanId)
            } else billing.skuDetailsLive.postValue(emptyMap())
            // Resuming last lets startConnection's coroutine continue to queryPurchases only after
            // the product map has been posted.
            continuation.resume(Unit)
        }
    }
}

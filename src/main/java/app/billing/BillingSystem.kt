package app.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils

import androidx.preference.PreferenceManager

import c.b.a.a.a0
import c.b.a.a.d0
import c.b.a.a.e0
import c.b.a.a.m_2
import c.b.a.a.r
import c.b.a.a.t
import c.b.a.a.w
import c.b.a.a.z

import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.evnovio.belraro.gui.extended.ExtApplication
import com.evnovio.belraro.models.billing.Subscription

import app.events.SingleLiveEvent
import app.server.validation.ValidationServerShell

import j.p.u

import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import org.json.JSONException
import org.json.JSONObject

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * startConnection must run before any other method here, since each of them reads billingClient
 * first. Every later call to startConnection replaces the client.
 */
class BillingSystem : PurchaseManager, c.b.a.a.h_2 {
    private val state = ExtApplication.getApplication().appSettings
    private val skuList: SubscriptionCatalog = state.catalog
    private val subscriptionStore = ValidationServerShell.INSTANCE
    private val skuDetailsLive: u<Map<String, ProductInfo>> = state.subscriptionsByKey
    private val subscriptionLive: u<Subscription> = state.subscriptionLiveData
    private val purchaseResult = SingleLiveEvent<Boolean>()
    private val subscriptionReady = SingleLiveEvent<Boolean>()
    /**
     * Reading this before startConnection throws UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: c.b.a.a.c_2

    /**
     * Only response code 0 with a non-null list reaches the acknowledge-and-confirm path. Every
     * other code, including -1 after the reconnect attempt, falls through and reports false.
     */
    override fun a(billingResult: c.b.a.a.g, purchases: List<Purchase>?) {
        val responseCode = billingResult.a
        if (responseCode != -1) {
            if (responseCode == 0 && purchases != null) {
                // Only the first purchase is handled, and any others in the list are ignored. A
                // non-null list is expected to hold at least one entry when the code is 0.
                val purchase = purchases[0]
                GlobalScope.launch {
                    // purchases without the "acknowledged" flag count as acknowledged
                    var result = true
                    // The coroutine stays suspended until AcknowledgeListener resumes the
                    // continuation, and its value becomes result.
                    if (!purchase.c.optBoolean("acknowledged", true)) result =
                        suspendCoroutine<Boolean> { continuation ->
                            val purchaseToken = purchase.a()
                                ?: throw IllegalArgumentException("Purchase token must be set")
                            val acknowledgePurchaseParams = c.b.a.a.a()
                            acknowledgePurchaseParams.a = purchaseToken
                            val purchaseListener = AcknowledgeListener(continuation)
                            val client = billingClient as c.b.a.a.d
                            // Every branch must either pass a result to purchaseListener or hand
                            // it to the task given to e. Otherwise the suspended coroutine never
                            // resumes and the purchase is never confirmed.
                            if (!client.a()) {
                                purchaseListener.a(r.l)
                            } else if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
                                c.e.a.d.k.p.a.b("BillingClient", "Please provide a valid purchase token.")
                                purchaseListener.a(r.i)
                            } else if (!client.m) {
                                purchaseListener.a(r.b)
                            } else if (client.e(
                                    z(client, acknowledgePurchaseParams, purchaseListener),
                                    30000L,
                                    a0(purchaseListener)
                                ) == null
                            ) {
                                purchaseListener.a(client.c())
                            }
                        }
                    // Confirmation is sent only when acknowledgement succeeded or was not needed.
                    // purchaseResult still reports true either way.
                    if (result) subscriptionStore.confirmSubFromServer(purchase.b(), purchase.a())
                    purchaseResult.j(true)
                }
                // Returning here skips the false result below.
                return
            }
        } else {
            // service disconnected: reconnect if needed
            if (!billingClient.a()) billingClient.b(ReconnectListener(this))
        }
        purchaseResult.l(false)
    }

    override fun launchPurchaseFlow(activity: Activity, id: String): Boolean {
        // This blocks the caller for up to 5 s while it refreshes state.lastPurchase, which is
        // read a few lines below.
        queryPurchases()
        val skuDetails = skuDetailsLive.d()
        if (skuDetails != null) {
            // Returns false when SKU details are not loaded yet or the id is not among them. This
            // is the only way false is returned once details exist.
            val originalJson = skuDetails[id]?.original ?: return false
            val skuDetail = SkuDetails(originalJson)
            "makePurchase skuDetails = $skuDetail"
            val currentPurchase = state.lastPurchase
            "makePurchase subFromGoogle = $currentPurchase"
            val currentSub = subscriptionLive.d()
            val oldSubscriptionActive = subscriptionLive.d()
            // A replacement is set up only when the requested id is none of the week, month or
            // annual ids, the current subscription's id is in the catalog, and its state is 1.
            var oldSku =
                if (!(id == SubscriptionIds.weekId ||
                            id == SubscriptionIds.monthId ||
                            id == SubscriptionIds.annualId) && currentSub != null && currentSub.getId() != null && (skuList.getAllIds()
                        .contains(currentSub.getId())) && oldSubscriptionActive != null && oldSubscriptionActive.getState() == 1
                ) {
                    currentSub.getId()
                } else {
                    null
                }
            currentPurchase?.b()
            // Replacing needs both the old id and a saved purchase. Without the purchase, oldSku
            // is cleared so no replacement data is sent.
            val purchaseToken = if (oldSku != null && currentPurchase != null) {
                currentPurchase.a()
            } else {
                oldSku = null
                null
            }

            val skusList = ArrayList<SkuDetails>()
            skusList.add(skuDetail)
            if (skusList.isEmpty()) {
                throw IllegalArgumentException("SkuDetails must be provided.")
            }
            for (item in skusList) {
                if (item == null) {
                    throw IllegalArgumentException("SKU cannot be null.")
                }
            }
            if (skusList.size > 1) {
                val firstSku = skusList[0]
                val firstType = firstSku.b()
                for (item in skusList) {
                    if (!firstType.equals(item.b())) {
                        throw IllegalArgumentException("SKUs should have the same type.")
                    }
                }
                val firstPackage = firstSku.c()
                for (item in skusList) {
                    if (!firstPackage.equals(item.c())) {
                        throw IllegalArgumentException("All SKUs must have the same package name.")
                    }
                }
            }
            val flowParams = c.b.a.a.f()
            // A non-empty c() on the first entry sets a. That alone is enough for the extra-params
            // check below to require client.l.
            flowParams.a = !skusList[0].c().isEmpty()
            flowParams.b = null
            flowParams.e = null
            flowParams.c = oldSku
            flowParams.d = purchaseToken
            flowParams.f = 0
            flowParams.g = skusList
            flowParams.h = false

            val client = billingClient as c.b.a.a.d
            val billingResult: c.b.a.a.g
            // Each rejected check is passed to client.d.b.a_4.a with no purchases, and the method
            // still returns true. True means the request was handled, not that anything was
            // bought.
            if (!client.a()) {
                billingResult = r.l
            } else {
                val detailsList = ArrayList<SkuDetails>()
                detailsList.addAll(flowParams.g)
                val firstDetails = detailsList[0]
                val skuType = firstDetails.b()
                if (skuType == "subs" && !client.i) {
                    c.e.a.d.k.p.a.b("BillingClient", "Current client doesn't support subscriptions.")
                    billingResult = r.n
                } else {
                    val replacedSku = flowParams.c
                    if (replacedSku != null && !client.j) {
                        c.e.a.d.k.p.a.b("BillingClient", "Current client doesn't support subscriptions update.")
                        billingResult = r.o
                    } else if ((flowParams.h || flowParams.b != null || flowParams.e != null || flowParams.f != 0 || flowParams.a)
                        && !client.l
                    ) {
                        c.e.a.d.k.p.a.b("BillingClient", "Current client doesn't support extra params for buy intent.")
                        billingResult = r.g
                    } else if (detailsList.size <= 1 || client.o) {
                        // For entries x and y this builds "x, y". It is used only for logging and
                        // the error messages.
                        var skuNames = ""
                        for (i in 0 until detailsList.size) {
                            skuNames = skuNames + detailsList[i].toString()
                            if (i < detailsList.size - 1) {
                                skuNames = skuNames + ", "
                            }
                        }
                        c.e.a.d.k.p.a.a("BillingClient", "Constructing buy intent for $skuNames, item type: $skuType")
                        val callable: Callable<*>
                        if (client.l) {
                            val pendingPurchasesEnabled = client.m
                            val pendingPurchasesSupported = client.q
                            // Optional keys are written only when their value is non-empty or
                            // non-zero, so unset fields never appear in the bundle.
                            val bundle = Bundle()
                            bundle.putString("playBillingLibraryVersion", client.b)
                            if (flowParams.f != 0) {
                                bundle.putInt("prorationMode", flowParams.f)
                            }
                            if (!TextUtils.isEmpty(flowParams.b)) {
                                bundle.putString("accountId", flowParams.b)
                            }
                            if (!TextUtils.isEmpty(flowParams.e)) {
                                bundle.putString("obfuscatedProfileId", flowParams.e)
                            }
                            if (flowParams.h) {
                                bundle.putBoolean("vr", true)
                            }
                            if (!TextUtils.isEmpty(flowParams.c)) {
                                bundle.putStringArrayList("skusToReplace", ArrayList(Arrays.asList(flowParams.c)))
                            }
                            if (!TextUtils.isEmpty(flowParams.d)) {
                                bundle.putString("oldSkuPurchaseToken", flowParams.d)
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("oldSkuPurchaseId", null)
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("paymentsSessionData", null)
                            }
                            if (pendingPurchasesEnabled && pendingPurchasesSupported) {
                                bundle.putBoolean("enablePendingPurchases", true)
                            }
                            val skuDetailsTokens = ArrayList<String>()
                            val offerIdTokens = ArrayList<String>()
                            val offerIds = ArrayList<String>()
                            val offerTypes = ArrayList<Int>()
                            var hasOfferIdToken = false
                            var hasOfferId = false
                            var hasOfferType = false
                            // The three offer lists get one entry per SKU even when the value is
                            // empty, so index i always matches detailsList[i]. Each list is added
                            // only if at least one entry is set.
                            for (details in detailsList) {
                                if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                    skuDetailsTokens.add(details.b.optString("skuDetailsToken"))
                                }
                                var offerIdToken = ""
                                try {
                                    offerIdToken = JSONObject(details.a).optString("offer_id_token")
                                } catch (ex: JSONException) {
                                    // no offer id token in the original JSON
                                }
                                val offerId = details.b.optString("offer_id")
                                val offerType = details.b.optInt("offer_type")
                                offerIdTokens.add(offerIdToken)
                                hasOfferIdToken = hasOfferIdToken or !TextUtils.isEmpty(offerIdToken)
                                offerIds.add(offerId)
                                hasOfferId = hasOfferId or !TextUtils.isEmpty(offerId)
                                offerTypes.add(offerType)
                                hasOfferType = hasOfferType or (offerType != 0)
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                            }
                            if (hasOfferIdToken) {
                                // Offer id tokens require client.o. Without it the error is
                                // reported and nothing is launched.
                                if (!client.o) {
                                    client.d.b.a_4.a(r.h, null)
                                    return true
                                }
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                            }
                            if (hasOfferId) {
                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds)
                            }
                            if (hasOfferType) {
                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes)
                            }
                            val hasPackageName: Boolean
                            if (!TextUtils.isEmpty(firstDetails.c())) {
                                bundle.putString("skuPackageName", firstDetails.c())
                                hasPackageName = true
                            } else {
                                hasPackageName = false
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("accountName", null)
                            }
                            if (detailsList.size > 1) {
                                // The first entry is the main item, and entries from index 1 on
                                // are sent as additionalSkus.
                                val additionalSkus = ArrayList<String>(detailsList.size - 1)
                                for (i in 1 until detailsList.size) {
                                    additionalSkus.add(detailsList[i].a())
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus)
                            }
                            // PROXY_PACKAGE from the launching activity's intent is forwarded
                            // along with its version. A package that is not installed records
                            // "package not found" instead of failing the launch.
                            if (!TextUtils.isEmpty(activity.intent.getStringExtra("PROXY_PACKAGE"))) {
                                val proxyPackage = activity.intent.getStringExtra("PROXY_PACKAGE")
                                bundle.putString("proxyPackage", proxyPackage)
                                try {
                                    bundle.putString(
                                        "proxyPackageVersion",
                                        client.e.packageManager.getPackageInfo(proxyPackage, 0).versionName
                                    )
                                } catch (ex: PackageManager.NameNotFoundException) {
                                    bundle.putString("proxyPackageVersion", "package not found")
                                }
                            }
                            // The first matching condition wins. For example, with client.p false
                            // and client.m true the result is 9, whatever flowParams.h holds.
                            val apiVersion = if (client.p && hasPackageName) 15 else if (client.m) 9 else if (flowParams.h) 7 else 6
                            callable = d0(client, apiVersion, firstDetails, skuType, flowParams, bundle)
                        } else {
                            // Without client.l the extra bundle is not built at all. A replacement
                            // then goes through e0 instead of j_2.
                            callable = if (replacedSku != null) e0(client, flowParams, firstDetails)
                            else c.b.a.a.j_2(client, firstDetails, skuType)
                        }
                        // This blocks the calling thread for up to 5000 ms. A timeout or
                        // cancellation reports r.m and any other exception reports r.l, each
                        // followed by returning true.
                        val future = client.e(callable, 5000L, null)
                        try {
                            val buyBundle = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                            val buyResponseCode = c.e.a.d.k.p.a.d(buyBundle, "BillingClient")
                            val debugMessage = c.e.a.d.k.p.a.e(buyBundle, "BillingClient")
                            if (buyResponseCode != 0) {
                                c.e.a.d.k.p.a.b(
                                    "BillingClient",
                                    "Unable to buy item, Error response code: $buyResponseCode"
                                )
                                val errorResult = c.b.a.a.g()
                                errorResult.a = buyResponseCode
                                errorResult.b = debugMessage
                                client.d.b.a_4.a(errorResult, null)
                                return true
                            }
                            // the buy intent is shown through ProxyBillingActivity
                            val intent = Intent(activity, ProxyBillingActivity::class.java)
                            intent.putExtra("BUY_INTENT", buyBundle!!.getParcelable<PendingIntent>("BUY_INTENT"))
                            activity.startActivity(intent)
                        } catch (ex: TimeoutException) {
                            c.e.a.d.k.p.a.b(
                                "BillingClient",
                                "Time out while launching billing flow: ; for sku: $skuNames; try to reconnect"
                            )
                            client.d.b.a_4.a(r.m, null)
                            return true
                        } catch (ex: CancellationException) {
                            c.e.a.d.k.p.a.b(
                                "BillingClient",
                                "Time out while launching billing flow: ; for sku: $skuNames; try to reconnect"
                            )
                            client.d.b.a_4.a(r.m, null)
                            return true
                        } catch (ex: Exception) {
                            c.e.a.d.k.p.a.b(
                                "BillingClient",
                                "Exception while launching billing flow: ; for sku: $skuNames; try to reconnect"
                            )
                            client.d.b.a_4.a(r.l, null)
                            return true
                        }
                        return true
                    } else {
                        c.e.a.d.k.p.a.b("BillingClient", "Current client doesn't support multi-item purchases.")
                        billingResult = r.p
                    }
                }
            }
            client.d.b.a_4.a(billingResult, null)
            return true
        }
        return false
    }

    /**
     * The finally block sets a_4 to 3 even when a step below throws.
     */
    override fun endConnection() {
        val client = billingClient as c.b.a.a.d
        try {
            client.d.a()
            val connection = client.h
            if (connection != null) {
                // Both fields change under connection.a_4's lock, so other code holding that lock
                // sees them updated together.
                synchronized(connection.a_4) {
                    connection.c_4 = null
                    connection.b = true
                }
            }
            // The service is unbound only when both h and g are set. g is cleared in every case.
            if (client.h != null && client.g != null) {
                c.e.a.d.k.p.a.a("BillingClient", "Unbinding from service.")
                client.f.unbindService(client.h)
                client.h = null
            }
            client.g = null
            val executor = client.r_2
            if (executor != null) {
                // shutdownNow drops queued tasks and interrupts running ones. r_2 is then cleared
                // so this runs at most once per executor.
                executor.shutdownNow()
                client.r_2 = null
            }
        } catch (ex: Exception) {
            c.e.a.d.k.p.a.b("BillingClient", "There was an exception while ending connection: $ex")
        } finally {
            client.a_4 = 3
        }
    }

    /**
     * This blocks for up to 5 s. Any failure leaves a null list, in which case neither the
     * preferences nor lastPurchase change.
     */
    fun queryPurchases() {
        val client = billingClient as c.b.a.a.d
        val subsResult: Purchase.a
        if (!client.a()) {
            subsResult = Purchase.a(r.l, null)
        } else if (TextUtils.isEmpty("subs")) {
            c.e.a.d.k.p.a.b("BillingClient", "Please provide a valid SKU type.")
            subsResult = Purchase.a(r.f, null)
        } else {
            val future = client.e(c.b.a.a.k_2(client, "subs"), 5000L, null)
            subsResult = try {
                future.get(5000L, TimeUnit.MILLISECONDS) as Purchase.a
            } catch (ex: TimeoutException) {
                Purchase.a(r.m, null)
            } catch (ex: CancellationException) {
                Purchase.a(r.m, null)
            } catch (ex: Exception) {
                Purchase.a(r.j, null)
            }
        }
        if (subsResult.a != null) {
            // All three ids start as false, so every successful query rewrites each flag. A
            // subscription missing from the result has its flag cleared.
            val checkOnlineSubs: MutableMap<String, Boolean> = HashMap(3)
            checkOnlineSubs[SubscriptionIds.monthId] = false
            checkOnlineSubs[SubscriptionIds.annualId] = false
            checkOnlineSubs[SubscriptionIds.weekId] = false
            subsResult.a?.let { purchases ->
                for (subs in purchases) {
                    // Purchases outside the three ids overwrite state.lastPurchase. When there are
                    // several, the last one in the list wins.
                    if (checkOnlineSubs.containsKey(subs.b())) checkOnlineSubs[subs.b()] =
                        true else state.lastPurchase = subs
                }
            }
            checkOnlineSubs.run {
                for ((key, value) in checkOnlineSubs) {
                    when (key) {
                        SubscriptionIds.weekId, SubscriptionIds.monthId, SubscriptionIds.annualId -> {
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

            "queryPurchases PI = ${subsResult.a}"
        }
    }

    /**
     * This suspends until SkuDetailsCallback resumes it. Every path must call callback.a exactly
     * once, while an empty id throws before any callback runs.
     */
    suspend fun querySkuDetails() = suspendCoroutine<Unit> { continuation ->
        val skuIds: MutableList<String> = ArrayList(skuList.getAllIds())
        val client = billingClient as c.b.a.a.d
        val callback = SkuDetailsCallback(continuation, this)
        if (!client.a()) {
            callback.a(r.l, null)
        } else if (TextUtils.isEmpty("subs")) {
            c.e.a.d.k.p.a.b("BillingClient", "Please fix the input params. SKU type can't be empty.")
            callback.a(r.f, null)
        } else {
            val skuParams = ArrayList<t>()
            for (sku in skuIds) {
                if (TextUtils.isEmpty(sku)) {
                    throw IllegalArgumentException("SKU must be set.")
                }
                skuParams.add(t(sku))
            }
            if (client.e(m_2(client, "subs", skuParams, callback), 30000L, w(callback)) == null) {
                callback.a(client.c(), null)
            }
        }
    }

    override fun startConnection() {
        val context = ExtApplication.getAppContext()
            ?: throw IllegalArgumentException("Please provide a valid Context.")
        billingClient = c.b.a.a.d(null, context, this)

        billingClient.b(object : c.b.a.a.e {
            override fun b() {
            }

            override fun a(billingResult: c.b.a.a.g) {
                val billingResponse = billingResult.a
                if (billingResponse == 0) {
                    // SKU details load before purchases, and subscriptionReady becomes true only
                    // after both finish. queryPurchases blocks the main thread for up to 5 s.
                    GlobalScope.launch(Dispatchers.Main) {
                        querySkuDetails()
                        queryPurchases()
                        subscriptionReady.j(true)
                    }
                } else {
                    subscriptionReady.l(false)
                }

            }
        })
    }

    /**
     * On error or a null list an empty map is published, so observers always get a map. The
     * continuation is resumed on every call, so a second call for the same request would throw
     * IllegalStateException.
     */
    class SkuDetailsCallback(
        private val continuation: Continuation<Unit>,
        private val billing: BillingSystem
    ) : c.b.a.a.i_2 {
        override fun a(billingResult: c.b.a.a.g, productList: MutableList<SkuDetails>?) {
            if (billingResult.a != 0) billing.skuDetailsLive.j(emptyMap()) else if (productList != null) {
                val productsByPlanId: MutableMap<String, ProductInfo> =
                    HashMap()
                // Products are keyed by a(), so if two share a key the later one wins.
                for (product in productList) productsByPlanId[product.a()] =
                    ProductInfo(
                        product.a(),
                        product.b.optString("price"),
                        billing.skuList.getDisplayName(product.a()),
                        product.b.optString("description"),
                        product.a
                    )
                billing.skuDetailsLive.j(productsByPlanId)
            } else billing.skuDetailsLive.j(emptyMap())
            continuation.resume(Unit)
        }
    }
}

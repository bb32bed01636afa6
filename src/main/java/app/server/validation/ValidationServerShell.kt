/*
 * Keeps the local subscription in step with a validation server by activating codes, checking
 * special codes, and fetching or confirming subscriptions; each is saved into the shared store
 * whose live data callers observe. Calls to apiService.activate are awaited directly and give a
 * nullable response. checkSpecialCode and getSubFromServer wrap Retrofit's enqueue in
 * suspendCoroutine instead, resuming with the response or rethrowing the network error.
 * validateSub calls getSubFromServer first, then uses the stored subscription and the last
 * purchase to decide whether to call confirmSubFromServer. A subscription is saved only when a
 * response body is present.
 */
package app.server.validation

import app.brararen.AppUtils
import app.billing.SubscriptionState
import app.recording.CoroutineUtils
import com.evnovio.belraro.gui.extended.ExtApplication
import com.evnovio.belraro.server.model.ServerResponse
import com.evnovio.belraro.server.model.ServerResponse.Code
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object ValidationServerShell {
    private val apiService = ValidationClient.instance
    /**
     * Read once, when the object is first touched, so ExtApplication.instance must already exist
     * by then.
     */
    private val subscriptionStore = ExtApplication.instance.subscriptionState

    enum class SubAuthResult {
        OK,
        ERROR,
        ALREADY
    }

    /**
     * validateSub reads this value with !!, so a subscription must be stored before it runs.
     */
    val subscriptionLiveData = subscriptionStore.subscriptionLiveData

    suspend fun activateCode(activationCode: String): Boolean {
        val response = apiService.activate(activationCode, null, null)
        val body = response?.body()
        if (body != null) {
            // This succeeds only if the server echoes the code that was sent. A null body or a
            // different code returns false and saves nothing.
            if (body.code == activationCode) {
                subscriptionStore.saveSubscription(CoroutineUtils.toSubscription(body.subscription, body.code))
            }
        }
        return body?.code == activationCode
    }

    suspend fun checkSpecialCode(code: String?): Boolean {
        // A transport failure throws out of this call, so callers get an exception rather than
        // false.
        val response = suspendCoroutine<Response<Boolean>?> { continuation ->
            ValidationClient.api.checkSpecialCode(code).enqueue(object : Callback<Boolean> {
                override fun onResponse(call: Call<Boolean>, response: Response<Boolean>) {
                    continuation.resume(response)
                }

                override fun onFailure(call: Call<Boolean>, error: Throwable) {
                    continuation.resumeWithException(error)
                }
            })
        }
        // Only an explicit true body counts; a null or false body gives false.
        return response?.body() == true
    }

    suspend fun getSubForGoogleAuth(): SubAuthResult {
        val response = apiService.activate(null, null, null)
        val body = response?.body()
        if (body == null) {
            return SubAuthResult.ERROR
        } else {
            val subscription = CoroutineUtils.toSubscription(body.subscription, body.code)
            subscriptionStore.saveSubscription(subscription)
            // The subscription is saved in every non-null case. OK needs state 1, this exact id
            // and a null code, and anything else reports ALREADY.
            return if (subscription.state == 1 && subscription.id == "ITFORYOU" && body.code == null) {
                SubAuthResult.OK
            } else {
                SubAuthResult.ALREADY
            }
        }
    }

    suspend fun getSubFromServer(): Code {
        val response = suspendCoroutine<Response<ServerResponse>?> { continuation ->
            ValidationClient.api.checkUid("Bearer " + AppUtils.getAppUid())
                .enqueue(object : Callback<ServerResponse> {
                    override fun onResponse(call: Call<ServerResponse>, response: Response<ServerResponse>) {
                        continuation.resume(response)
                    }

                    override fun onFailure(call: Call<ServerResponse>, error: Throwable) {
                        continuation.resumeWithException(error)
                    }
                })
        }
        return if (response == null || response.body() == null) {
            // An empty body with HTTP 401 maps to NO_ID, and any other empty body maps to ERROR.
            if (response != null && response.code() == 401) {
                Code.NO_ID
            } else {
                Code.ERROR
            }
        } else {
            subscriptionStore.saveSubscription(CoroutineUtils.toSubscription(response.body()!!.subscription, response.body()!!.code))
            Code.SUCCESS
        }
    }

    suspend fun validateSub() {
        // The server fetch runs first so that the stored value checked below is fresh. If it fails
        // with an exception, nothing below runs.
        val serverSubStatus = getSubFromServer()
        // An active subscription with a special id and no known purchase is confirmed by id alone,
        // with no token.
        if (subscriptionLiveData.value!!.state == 1
            && SubscriptionState.lastPurchase == null
            && SubscriptionState.paymentGateway.specialIds.contains(subscriptionLiveData.value!!.id!!)
        ) {
            confirmSubFromServer(subscriptionLiveData.value!!.id!!, null)
        } else if (subscriptionLiveData.value!!.state == 1 && SubscriptionState.lastPurchase != null) {
            // The purchase is resent when its order id differs from the stored one, or when the
            // orders match but the server fetch did not return SUCCESS.
            if (SubscriptionState.lastPurchase!!.orderId != subscriptionLiveData.value!!.orderID) {
                confirmSubFromServer(SubscriptionState.lastPurchase!!.sku, SubscriptionState.lastPurchase!!.purchaseToken)
            } else if (serverSubStatus != Code.SUCCESS) {
                confirmSubFromServer(SubscriptionState.lastPurchase!!.sku, SubscriptionState.lastPurchase!!.purchaseToken)
            }
        } else if (subscriptionLiveData.value!!.state != 1 && SubscriptionState.lastPurchase != null) {
            // An inactive subscription with a known purchase is confirmed from that purchase. With
            // neither, nothing is sent.
            confirmSubFromServer(SubscriptionState.lastPurchase!!.sku, SubscriptionState.lastPurchase!!.purchaseToken)
        }
    }

    suspend fun confirmSubFromServer(sku: String?, token: String?): Code {
        val response = apiService.activate(null, sku, token)
        val body = response?.body()
        val result: Code
        // Any null body, including a null response, maps to ERROR.
        if (body == null) {
            result = Code.ERROR
        } else {
            result = Code.SUCCESS
            subscriptionStore.saveSubscription(CoroutineUtils.toSubscription(body.subscription, body.code))
        }
        return result
    }

    suspend fun sendUserDataGoogleAuth() {
        val response = apiService.activate(null, null, null)
        val body = response?.body()
        if (body != null) {
            val subscription = CoroutineUtils.toSubscription(body.subscription, body.code)
            subscriptionStore.saveSubscription(subscription)
        }
    }
}

/*
 * Wraps the carrier billing API for a phone-number subscription flow. subscribeRequest must
 * succeed before submitPin, because it stores the phone number and the server reference that the
 * PIN call sends. buy and subCheck then build a bearer token from that number, and save any
 * returned subscription into the application's subscriptionState. Each call turns a Retrofit
 * enqueue into a suspend call with suspendCoroutine, handing the continuation to a callback object
 * and suspending until that callback resumes it.
 */
package app.billing

import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import app.recording.CoroutineUtils
import app.subscribe.BuyCallback
import app.subscribe.SynotiaApiClient
import app.subscribe.SubCheckCallback
import app.subscribe.SubmitPinCallback
import app.subscribe.SubscribeInfo
import app.subscribe.SubscribeRequestCallback
import app.subscribe.SubscribeRequestInfo
import app.subscribe.TokenGenerator
import com.google.gson.GsonBuilder
import com.evnovio.belraro.gui.extended.ExtApplication
import com.evnovio.belraro.models.billing.Subscription
import com.evnovio.belraro.server.model.ServerResponse
import retrofit2.Response
import kotlin.coroutines.suspendCoroutine

object BillingSynotia {

  /**
   * Both buy and subscribeRequest send SERVICE_ID, while APP_ID goes only to buy.
   */
  private const val SERVICE_ID = "SERVICE_ID_PLACEHOLDER"
  private const val APP_ID = "APP_ID_PLACEHOLDER"

  private val billingRepository = SynotiaApiClient.api
  private val subscriptionState = ExtApplication.instance.subscriptionState
  private val preferences =
    PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext())
  /**
   * Set to false at init and to true after an accepted PIN, and set by subCheck from the server
   * status. postValue lets any thread update it, and observers see the change later on the main
   * thread.
   */
  val subscribed: MutableLiveData<Boolean> = MutableLiveData()
  /**
   * Read once from preferences when the object is first used, and stays null until some
   * subscribeRequest has succeeded; buy and subCheck return early on null, while submitPin throws.
   */
  var phoneNumber: String? = preferences.getString("Shared Preference Phone Number", null)
  /** The server's reference of the last accepted subscribe request, which the PIN answers. */
  private var requestReference: String? = null

  init {
    subscribed.value = false
  }

  suspend fun buy(): OperationResult {
    if (phoneNumber == null) {
      return OperationResult(false, "Unknown Error")
    }
    val phone = phoneNumber!!
    // The token is derived from the phone number and sent as a Bearer header.
    val token = TokenGenerator.generateToken(phone)
    val response = suspendCoroutine<Response<ServerResponse>?> { cont ->
      SynotiaApiClient.api.buy("Bearer $token", phone, APP_ID, SERVICE_ID).enqueue(BuyCallback(cont))
    }

    val responseBody = response?.body()
    val responseError = response?.errorBody()
    val responseErrorString = responseError?.string()
    var info: SubscribeInfo? = null
    try {
      info = GsonBuilder().create().fromJson(responseErrorString, SubscribeInfo::class.java)
    } catch (ignored: Exception) {
    }
    // Success needs both a body and a subscription in it; the subscription is saved together with
    // the response code.
    if (responseBody != null && responseBody.subscription != null) {
      subscriptionState.saveSubscription(CoroutineUtils.toSubscription(responseBody.subscription, responseBody.code))
      return OperationResult(true, "The purchase is made successfully")
    }
    // The elvis fallback applies only when the whole response is null; otherwise the HTTP message
    // is returned.
    return OperationResult(false, response?.message() ?: "Unknown Error")
  }

  /**
   * Without a phone number no request is made and the cached subscription is returned; the `!!`
   * throws if that LiveData holds no value.
   */
  suspend fun subCheck(): Subscription {
    if (phoneNumber == null) {
      return subscriptionState.subscriptionLiveData.value!!
    }
    val token = TokenGenerator.generateToken(phoneNumber!!)
    return suspendCoroutine<Response<ServerResponse>?> { cont ->
      SynotiaApiClient.api.subCheck("Bearer $token").enqueue(SubCheckCallback(cont))
    }.let { response ->
      val responseBody = response?.body()
      val responseError = response?.errorBody()
      val responseErrorString = responseError?.string()
      // Any body updates subscribed, even one without a subscription: status "SUBSCRIBE" gives
      // true, and anything else gives false.
      responseBody?.let { subscribed.postValue(it.status == "SUBSCRIBE") }

      responseBody?.subscription?.let {
        val newSubscription = CoroutineUtils.toSubscription(it, responseBody.code)
        subscriptionState.saveSubscription(newSubscription)
        // This return leaves subCheck directly with the new subscription; when there is no body or
        // no subscription, the elvis branch returns the cached value instead.
        return newSubscription

      } ?: subscriptionState.subscriptionLiveData.value!!
    }


  }

  /**
   * Only a successful result posts true, and a failure leaves subscribed unchanged.
   */
  suspend fun submitPin(pin: String): OperationResult {
    return submitPinPrivate(pin).also { result ->
      if (result.success) {
        subscribed.postValue(true)
      }
    }
  }

  private suspend fun submitPinPrivate(pin: String): OperationResult {
    // Both values must be non-null or a NullPointerException is thrown; requestReference lives
    // only in memory, so a process restart between the request and the PIN fails here.
    val phone = phoneNumber!!
    val requestReference: String? = BillingSynotia.requestReference
    requestReference!!
    val token = TokenGenerator.generateToken(phone)
    val response = suspendCoroutine<Response<SubscribeRequestInfo>?> { cont ->
      billingRepository.submitPin("Bearer $token", pin, requestReference).enqueue(SubmitPinCallback(cont))
    }
    if (response == null) {
      return OperationResult(false, "Unknown Error")
    }
    val responseBody = response.body()
    val responseError = response.errorBody()
    val responseErrorString = responseError?.string()
    var errorInfo: SubscribeInfo? = null
    try {
      errorInfo = GsonBuilder().create().fromJson(responseErrorString, SubscribeInfo::class.java)
    } catch (ignored: Exception) {
    }
    // A body with status "SUCCESS" succeeds, while any other body or a parsable error body fails
    // with a null message; otherwise the HTTP message is returned.
    return if (responseBody != null) {
      if (responseBody.status == "SUCCESS") {
        return OperationResult(true, null)
      }
      OperationResult(false, null)
    } else if (errorInfo != null) {
      OperationResult(false, null)
    } else {
      OperationResult(false, response.message() ?: "Unknown Error")
    }
  }

  suspend fun subscribeRequest(phoneNumber: String): OperationResult {
    // prepend the country code to the customer's phone number
    val phoneNumber = "94$phoneNumber"
    // The local phoneNumber shadows the property, so "123" becomes "94123" for the token, the
    // request and the value stored on success.
    val token = TokenGenerator.generateToken(phoneNumber)
    val response = suspendCoroutine<Response<SubscribeRequestInfo>?> { cont ->
      billingRepository.subscribeRequest("Bearer $token", phoneNumber, "AndroidApp", SERVICE_ID).enqueue(SubscribeRequestCallback(cont))
    }
    if (response == null) {
      return OperationResult(false, "Unknown Error")
    }
    val responseBody = response.body()
    val responseError = response.errorBody()
    val responseErrorString = responseError?.string()
    var errorInfo: SubscribeInfo? = null
    try {
      errorInfo = GsonBuilder().create().fromJson(responseErrorString, SubscribeInfo::class.java)
    } catch (ignored: Exception) {
    }
    return if (responseBody != null) {
      if (responseBody.status == "SUCCESS") {
        // the number (as sent) and the request's reference serve the PIN, the buy and the status check
        this.phoneNumber = phoneNumber
        // Persisted under the key the phoneNumber property is read from, so later launches start
        // with it; requestReference is not persisted.
        preferences.edit().putString("Shared Preference Phone Number", phoneNumber).apply()
        requestReference = responseBody.serverRef
        return OperationResult(true, null)
      }
      OperationResult(false, null)
    } else if (errorInfo != null) {
      OperationResult(false, null)
    } else {
      OperationResult(false, response.message() ?: "Unknown Error")
    }
  }

}

/*
 * Holds the current Subscription in LiveData, loaded once from preferences as JSON and rechecked
 * against the device clock. saveSubscription writes the JSON back under the same key and posts the
 * new value. checkAccess turns the state into a decision: access granted, the subscriptions
 * screen, or a sync dialog. Store and country flags are computed once at first use.
 */
package app.billing

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity
import com.evnovio.belraro.gui.extended.ExtApplication
import com.evnovio.belraro.models.billing.Subscription
import java.util.Locale

object SubscriptionState {

  val subscriptionLiveData: MutableLiveData<Subscription> = MutableLiveData()

  init {
    val preferences = PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext())
    val jsonSubscription = preferences.getString("Shared Preference SubscriptionFromServer", null)
    // With no stored JSON, Gson returns null and a default Subscription is used.
    val subscription = Gson().fromJson(jsonSubscription, Subscription::class.java) ?: Subscription()
    Subscription.checkState(subscription.state)
    if (subscription.state == 1) {
      val currentTimeMillis = System.currentTimeMillis()
      // value in currentTime is checkpoint, so, next value may be less then it. This is happened, when user change time
      if (currentTimeMillis < subscription.currentTime) {
        // A clock behind the saved checkpoint marks the subscription as needing sync; for example,
        // a checkpoint of 1000 and a current time of 900 give state 3.
        subscription.state = 3
      } else {
        //test if valid time or not
        if (subscription.expireTime < currentTimeMillis) {
          // For example, expireTime 500 and now 900 give state 2; the checkpoint still advances to
          // 900.
          subscription.state = 2
        }
        subscription.currentTime = currentTimeMillis
      }
    }
    // setValue must run on the main thread, so the first access to this object has to happen
    // there.
    subscriptionLiveData.value = subscription

  }

  val paymentGateway: SubscriptionCatalog = GoogleSubscriptionCatalog.INSTANCE
  val isSupported = true
  val isSriLanka = detectCountryCode(ExtApplication.getAppContext()) == "lk"
  val isSamsung = paymentGateway.store == SubscriptionCatalog.Store.SAMSUNG
  val subscriptionsByKey: MutableLiveData<Map<String, ProductInfo>> = MutableLiveData()
  @Volatile
  var lastPurchase: Purchase? = null

  // state 1: access granted, 2: expired, 3: needs syncing
  fun checkAccess(subscriptionStartFrom: Int, activity: Activity): Boolean {
    // Only state 1 returns true. State 2 opens the subscriptions screen with the caller's start
    // code, state 3 shows a dialog whose OK starts a sync, and any other state just returns false.
    when (subscriptionLiveData.value!!.state) {
      2 -> {
        val i = Intent(activity, SubscriptionsActivity::class.java)
        i.putExtra("key subscription start from", subscriptionStartFrom)
        activity.startActivity(i)
      }
      1 ->
        return true
      3 -> {
        AlertDialog.Builder(activity)
          .setTitle(R.string.ad_title_warning_bold)
          .setMessage(R.string.ad_message_subscription_need_sync)
          .setPositiveButton(R.string.ad_button_ok, SyncAlertClickListener(activity))
          .create()
          .show()
      }
    }
    return false
  }

  fun saveSubscription(subscription: Subscription) {
    val context = ExtApplication.getAppContext()
    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    val subscriptionJson = Gson().toJson(subscription, Subscription::class.java)
    preferences.edit()
      .putString("Shared Preference SubscriptionFromServer", subscriptionJson)
      .apply()
    // postValue updates asynchronously, so a read right after this call may still see the old
    // value.
    subscriptionLiveData.postValue(subscription)
  }

  /**
   * Tries the SIM country first, then the network country unless the phone is CDMA, which uses the
   * locale instead; every result is lowercased, and any exception gives "".
   */
  private fun detectCountryCode(context: Context): String {
    try {
      val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
      val countryCode = telephonyManager.simCountryIso


      return when {
        countryCode != null && countryCode.length == 2 -> {
          countryCode.toLowerCase(Locale.US)
        }
        telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA -> {
          val networkCountryIso = telephonyManager.networkCountryIso ?: return ""
          if (networkCountryIso.length == 2) {
            return networkCountryIso.toLowerCase(Locale.US)
          }
          return ""
        }
        else -> context.resources.configuration.locale.country.toLowerCase(Locale.US)

      }

    } catch (e: Exception) {
      return ""
    }
  }



}

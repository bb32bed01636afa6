package app.hearing.aid.ui.screens.splash

import android.content.Intent
import androidx.preference.PreferenceManager
import app.billing.SubscriptionState
import com.evnovio.belraro.gui.activities.banner.main.BannerActivity
import com.evnovio.belraro.gui.activities.main.MainActivity
import com.evnovio.belraro.gui.activities.splash.SplashActivity
import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity
import com.evnovio.belraro.gui.activities.videoGuideLocal.VideoGuideLocalActivity
import com.evnovio.belraro.models.billing.Subscription
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Run by the splash once billing is ready: on the first run the subscription offer, which
 * finishes the onboarding and then opens the main screen, with the local video guide over it
 * (the guide closes back to the offer); afterwards the banner without a
 * subscription, else the main screen. The splash closes.
 */
class SplashNavigation(
    private val activity: SplashActivity,
    completion: Continuation<*>?
) : (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val firstRun = PreferenceManager.getDefaultSharedPreferences(activity)
            .getBoolean("Shared Preference First Run App", true)
        val next = if (firstRun) SubscriptionsActivity::class.java
            else if (SubscriptionState.subscriptionLiveData.value?.state != Subscription.OK) BannerActivity::class.java
            else MainActivity::class.java
        activity.startActivity(Intent(activity, next))
        if (firstRun) activity.startActivity(Intent(activity, VideoGuideLocalActivity::class.java))
        activity.finish()
        return Unit
    }
}

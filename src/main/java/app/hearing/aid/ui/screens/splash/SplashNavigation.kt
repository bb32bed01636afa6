package app.hearing.aid.ui.screens.splash

import android.content.Intent
import androidx.preference.PreferenceManager
import com.evnovio.belraro.gui.activities.main.MainActivity
import com.evnovio.belraro.gui.activities.splash.SplashActivity
import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Run by the splash once billing is ready: on the first run the subscription offer, which
 * finishes the onboarding and then opens the main screen; afterwards the main screen. The splash
 * closes.
 */
class SplashNavigation(
    private val activity: SplashActivity,
    completion: Continuation<*>?
) : (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val firstRun = PreferenceManager.getDefaultSharedPreferences(activity)
            .getBoolean("Shared Preference First Run App", true)
        val next = if (firstRun) SubscriptionsActivity::class.java else MainActivity::class.java
        activity.startActivity(Intent(activity, next))
        activity.finish()
        return Unit
    }
}

package app.hearing.aid.ui.screens.splash

import android.content.Intent
import com.evnovio.belraro.gui.activities.main.MainActivity
import com.evnovio.belraro.gui.activities.splash.SplashActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Run by the splash once billing is ready: opens the main screen and closes the splash.
 */
class SplashNavigation(
    private val activity: SplashActivity,
    completion: Continuation<*>?
) : (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
        return Unit
    }
}

package app.hearingaid

import app.server.validation.ApplicationCheck
import app.server.validation.RawResponseCallback
import app.server.validation.ValidationClient
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks the validation server for this app's version record (/v1/store) and answers whether it
 * lets the app show the premium offer. No answer, an error or an unknown version gives false.
 */
class CheckAppOnServer(
    private val viewModel: HearingAidViewModel,
    private val appName: String,
    private val version: String,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val response = suspendCoroutine<Response<List<ApplicationCheck>>?> { continuation ->
            ValidationClient.api.applicationCheck(appName, version).enqueue(RawResponseCallback(continuation) as Callback<List<ApplicationCheck>>)
        }
        val check = response?.body()?.firstOrNull() ?: return false
        return check.premiumShowFlag == 1
    }
}

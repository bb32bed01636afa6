package app.recording

import com.evnovio.belraro.models.billing.Subscription
import com.evnovio.belraro.server.model.SubscriptionFromServer
import java.io.Closeable
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Helpers the Java side calls as statics: coroutine start, ranges, lists, stream closing, the
 * server's subscription mapped to the app's, and input routing.
 */
object CoroutineUtils {

    /**
     * Starts block in scope. As with Kotlin's default arguments, bit 1 of defaults means "no
     * context given" and bit 2 "no start given".
     */
    @JvmStatic
    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext?,
        start: CoroutineStart?,
        block: suspend CoroutineScope.() -> Unit,
        defaults: Int,
        marker: Any?
    ): Job = scope.launch(
        if (defaults and 1 != 0 || context == null) EmptyCoroutineContext else context,
        if (defaults and 2 != 0 || start == null) CoroutineStart.DEFAULT else start,
        block
    )

    @JvmStatic
    fun <T> intercepted(continuation: Continuation<T>): Continuation<T> = continuation.intercepted()

    @JvmStatic
    fun <T> asList(items: Array<T>): List<T> = items.asList()

    @JvmStatic
    fun range(from: Int, to: Int): IntProgression = from downTo to

    @JvmStatic
    fun downTo(from: Int, to: Int): IntProgression = from downTo to

    @JvmStatic
    fun closeStreams(vararg streams: Closeable?) {
        for (stream in streams) {
            try {
                stream?.close()
            } catch (e: Exception) {
                e.message
            }
        }
    }

    /** The app's subscription from the server's answer: active means OK, anything else NONE. */
    @JvmStatic
    fun toSubscription(fromServer: SubscriptionFromServer?, code: String?): Subscription {
        val subscription = Subscription()
        subscription.code = code
        if (fromServer != null) {
            subscription.state = if (fromServer.isActive) Subscription.OK else Subscription.NONE
            subscription.id = fromServer.productId
            subscription.orderID = fromServer.orderId
            subscription.currentTime = fromServer.currentDate
            subscription.expireTime = fromServer.expiresDate
            subscription.realExpireTime = fromServer.expiresDate
        }
        return subscription
    }

    /**
     * Connects (state 1) or disconnects (state 0) the named input device, such as
     * "DEVICE_IN_WIRED_HEADSET", through the platform's audio system.
     */
    @JvmStatic
    fun routeDevice(deviceName: String, state: Int) {
        try {
            val audioSystem = Class.forName("android.media.AudioSystem")
            val device = audioSystem.getField(deviceName).getInt(null)
            audioSystem.getMethod(
                "setDeviceConnectionState",
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, String::class.java
            ).invoke(null, device, state, "", "")
        } catch (e: ReflectiveOperationException) {
            // not every platform exposes the call; the route then stays as the system chose it
        }
    }
}

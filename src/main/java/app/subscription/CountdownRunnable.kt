/*
 * Sends 5, 4, 3, 2, 1, 0 to the handler as message codes, one each second.
 */
package app.subscription

import android.os.Handler

class CountdownRunnable(val handler: Handler): Runnable {
    override fun run() {
        for (seconds in 5 downTo 0) {
            handler.sendEmptyMessage(seconds)
            Thread.sleep(1000L)
        }
    }

}

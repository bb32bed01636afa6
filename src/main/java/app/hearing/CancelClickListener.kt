/*
 * Shared negative-button handler that only cancels its dialog.
 */
package app.hearing

import android.content.DialogInterface

object CancelClickListener: Object(), DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) { dialog.cancel() }
}

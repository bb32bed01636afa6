/*
 * Handles OK on the sync dialog by showing progress and running ValidationServerShell.validateSub
 * on the main dispatcher. It then toasts failure if the saved state is still 3, or success
 * otherwise, and hides the progress. The activity must be a LocalizedActivity, or the cast throws.
 */
package app.billing

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import app.permission.ui.LocalizedActivity
import app.server.validation.ValidationServerShell
import com.evnovio.belraro.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SyncAlertClickListener(private val activity : Activity) : DialogInterface.OnClickListener{

  override fun onClick(dialog: DialogInterface, which: Int) {
    (activity as LocalizedActivity).showProgress()
    // GlobalScope ties the coroutine to no lifecycle, so it continues even if the activity
    // finishes.
    GlobalScope.launch(Dispatchers.Main) {
      ValidationServerShell.validateSub()
      val state = SubscriptionState.subscriptionLiveData.value!!
      // state 3: the subscription still needs syncing
      val messageResource = if (state.state == 3) {
        R.string.toast_message_sync_failed
      } else {
        R.string.toast_message_sync_ok
      }
      Toast.makeText(activity, messageResource, Toast.LENGTH_SHORT).apply { show() }.show()
      (activity as LocalizedActivity).dismissProgress()
    }
  }

}

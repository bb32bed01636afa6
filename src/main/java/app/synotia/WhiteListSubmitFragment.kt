/*
 * Submits the user's PIN through BillingSynotia and picks the next screen from the submit result
 * and a subscription state. The work runs in a main-dispatcher coroutine inside the host
 * activity's progress helpers, and the response message is always toasted. A rejected PIN leaves
 * this screen in place.
 */
package app.synotia

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.activities.main.MainActivity
import com.evnovio.belraro.gui.extended.ExtApplication
import app.billing.BillingSynotia
import app.permission.ui.LocalizedActivity
import app.permission.ui.PermissionFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WhiteListSubmitFragment : PermissionFragment() {
    /**
     * Taken from the application instance when the fragment is constructed. Its live data must
     * already hold a value whenever a PIN is rejected, or the non-null assertion below throws.
     */
    private val subscriptionState =
        ExtApplication.instance.subscriptionState

    private val repository = BillingSynotia

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_synotia_white_list_submit, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.findViewById<Button>(R.id.btn_submit).setOnClickListener {
            GlobalScope.launch(Dispatchers.Main) {
                val activity = requireActivity() as LocalizedActivity

                activity.showProgress()

                val pin = view.findViewById<EditText>(R.id.et_enter_pin).text.toString()


                val response = repository.submitPin(pin)

                // A rejected PIN keeps the current subscription; an accepted one re-checks it
                val subscriptionResponse = if (!response.success)
                    subscriptionState.subscriptionLiveData.value!!
                else
                    repository.subCheck()

                activity.dismissProgress()

                Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show()

                // Only state 1 opens MainActivity and finishes the activity. After an accepted
                // PIN, any other state sends the user to BuyFragment.
                if (response.success && subscriptionResponse.state == 1) {
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    activity.finish()
                } else if (response.success && subscriptionResponse.state != 1) {
                    activity.showFragment(BuyFragment(), false)
                }

            }
        }
    }
}

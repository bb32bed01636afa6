/*
 * Sends the phone number the user typed through BillingSynotia as a subscription request when the
 * registration button is tapped. The call runs in a main-dispatcher coroutine between the host
 * activity's progress show and dismiss. Its message is always toasted, and a successful response
 * replaces this screen with WhiteListSubmitFragment for PIN entry.
 */
package app.synotia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.evnovio.belraro.R
import app.billing.BillingSynotia
import app.permission.ui.LocalizedActivity
import app.permission.ui.PermissionFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WhiteListRequestFragment : PermissionFragment() {

    private val repository = BillingSynotia

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_synotia_white_list_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        view.findViewById<Button>(R.id.btn_registration).setOnClickListener {

            GlobalScope.launch(Dispatchers.Main) {
                val activity = requireActivity() as LocalizedActivity

                activity.showProgress()
                // The field is read at tap time, so whatever it holds then is sent unchanged, with
                // no checks here.
                val phone = view.findViewById<EditText>(R.id.et_enter_telephone).text.toString()

                val response = repository.subscribeRequest(phone)

                activity.dismissProgress()

                Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show()
                // On failure the screen stays as it is, so the user can correct the number and tap
                // again.
                if (response.success) {
                    activity.showFragment(WhiteListSubmitFragment(), false)
                }
            }
        }
    }
}

/*
 * Shows the phone number held by BillingSynotia and, when the buy button is tapped, runs the
 * purchase in a coroutine on the main dispatcher, with the host activity's progress indicator
 * shown around the call. Every response message is toasted, and only a successful one opens
 * MainActivity and finishes the current activity.
 */
package app.synotia

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.activities.main.MainActivity
import app.billing.BillingSynotia
import app.permission.ui.LocalizedActivity
import app.permission.ui.PermissionFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BuyFragment : PermissionFragment() {

    private val repository = BillingSynotia

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_synotia_buy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Set once when the view is created, so later changes to phoneNumber do not show here.
        view.findViewById<TextView>(R.id.tv_number).text = repository.phoneNumber

        view.findViewById<Button>(R.id.btn_buy).setOnClickListener {
            GlobalScope.launch(Dispatchers.Main) {
                // The host must be a LocalizedActivity, because the progress helpers used below
                // come from it.
                val activity = requireActivity() as LocalizedActivity

                activity.showProgress()

                val response = repository.buy()

                activity.dismissProgress()

                Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show()
                if (response.success) {
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    activity.finish()
                }
            }
        }
    }
}

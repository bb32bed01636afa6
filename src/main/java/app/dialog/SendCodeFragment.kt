/*
 * Lets the user type or scan a code and sends it to the validation server object. A code the
 * server treats as special opens the special-subscriptions screen. Any other code is sent for
 * activation, and the result is shown in a dialog. Typed codes come from the send button. Scanned
 * codes come back from the barcode capture activity through onActivityResult under
 * REQUEST_BARCODE. Both paths run the same check-then-activate steps inside a coroutine on the
 * main thread.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.billing.BillingSynotia
import app.permission.ui.ScreenFragment
import app.permission.ui.ToolbarActivity
import app.server.validation.ValidationServerShell
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.vision.barcode.Barcode
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.activities.barcodeReader.BarcodeCaptureActivity
import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsSpecialActivity
import com.evnovio.belraro.gui.extended.ExtApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Locale

class SendCodeFragment : ScreenFragment() {
    companion object {
        /**
         * Request code passed to startActivityForResult for the scanner; onActivityResult matches
         * on it to tell the scan result apart from other results.
         */
        const val REQUEST_BARCODE = 9001

        /**
         * Title and message both follow the success flag. Because setCancelable(false) is set, the
         * dialog can only be closed with the OK button, which uses the shared
         * DismissClickListener.
         */
        fun showResultDialog(fragment: SendCodeFragment, success: Boolean) {
            val builder = AlertDialog.Builder(fragment.requireActivity())
                .setTitle(
                    if (success) {
                        R.string.ad_title_congratulation_bold
                    } else {
                        R.string.ad_title_warning_bold
                    }
                )
                .setCancelable(false)
                .setMessage(
                    fragment.getString(
                        if (success) {
                            R.string.toast_message_code_activated
                        } else {
                            R.string.toast_message_code_failed
                        }
                    )
                )
                .setPositiveButton(R.string.ad_button_ok, DismissClickListener.INSTANCE)
            builder.create().show()
        }
    }


    /**
     * Both code checks below go through this object, and each of its calls here is made from
     * inside a coroutine.
     */
    private val codeRepository = ValidationServerShell
    private val carrierBilling = BillingSynotia

    init {
        ExtApplication.instance.subscriptionState
    }

    /**
     * Sets up the toolbar for this screen; the host activity must be a ToolbarActivity, or the
     * cast throws ClassCastException.
     */
    override fun initScreen() {
        val toolbar = activity as ToolbarActivity
        toolbar.configureToolbar(true, false, false)
        toolbar.setTitleRes(R.string.toolbar_title_invite_code)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_send_code, container, false)
    }

    override fun onCloseClick() {
        activity!!.onBackPressed()
    }

    @SuppressLint("DefaultLocale")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The field is read at click time, so the code sent is whatever is typed at that moment.
        // Running the work in lifecycleScope ties it to the fragment's lifecycle.
        requireView().findViewById<Button>(R.id.btn_send_code).setOnClickListener {
            lifecycleScope.launch {
                val editText = requireView().findViewById<EditText>(R.id.et_code)
                // Typed codes are upper-cased first, so "ab12" and "AB12" are sent as the same
                // "AB12".
                val code = editText.text.toString().uppercase(Locale.getDefault())
                // The special check comes first, and activateCode runs only when it returns false,
                // so a special code is never sent for activation from here.
                if (codeRepository.checkSpecialCode(code)) {
                    startActivity(Intent(requireActivity(), SubscriptionsSpecialActivity::class.java))
                } else {
                    showResultDialog(
                        this@SendCodeFragment,
                        codeRepository.activateCode(code)
                    )
                }
            }
        }

        // The scanner's answer arrives in onActivityResult, tagged with REQUEST_BARCODE.
        requireView().findViewById<Button>(R.id.btn_barcode).setOnClickListener {
            startActivityForResult(
                Intent(
                    requireActivity(),
                    BarcodeCaptureActivity::class.java
                ),
                REQUEST_BARCODE
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_BARCODE) {
            // Only a successful scan that carries data goes further; a cancelled scan or any other
            // result code is ignored without a message.
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                // If the "Barcode" extra is missing, the method returns without showing a dialog.
                val barcode = data.getParcelableExtra<Barcode>("Barcode") ?: return
                GlobalScope.launch(Dispatchers.Main) {
                    // The scanned displayValue is used as is, without the upper-casing applied to
                    // typed codes.
                    val code = barcode.displayValue
                    if (codeRepository.checkSpecialCode(code)) {
                        startActivity(
                            Intent(
                                requireActivity(),
                                SubscriptionsSpecialActivity::class.java
                            )
                        )
                    } else {
                        showResultDialog(
                            this@SendCodeFragment,
                            codeRepository.activateCode(code)
                        )
                    }
                }

            }
        } else {
            // Results for any other request code go to the base implementation.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


}

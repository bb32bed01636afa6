/*
 * Account screen that signs a user in or out with Google through FirebaseUI and shows the current
 * Firebase user's name and email. onViewCreated fills the fields from FirebaseAuth's current user
 * and wires the button. With a user present, the button signs out and clears the fields; without
 * one, it starts the sign-in activity under RC_SIGN_IN. onActivityResult then refreshes the fields
 * and, on success, calls sendUserDataGoogleAuth in a main-dispatcher coroutine, between progress
 * calls on the host LocalizedActivity.
 */
package app.ui.googleauth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.permission.ui.LocalizedActivity
import app.permission.ui.ScreenFragment
import app.permission.ui.ToolbarActivity
import app.server.validation.ValidationServerShell
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.evnovio.belraro.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GoogleAuthFragment : ScreenFragment() {
    companion object {
        /**
         * Request code that ties the result in onActivityResult to the sign-in launch in the
         * button listener; results with any other code are ignored here.
         */
        const val RC_SIGN_IN = 2323
    }

    val validationServer = ValidationServerShell

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_auth_google, container, false)
    }

    override fun initScreen() {
        val toolbarActivity = activity as ToolbarActivity
        toolbarActivity.configureToolbar(true,
                                         false,
                                         false)
        toolbarActivity.setTitleRes(R.string.tv_account_title)
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // Only RESULT_OK refreshes the account fields and contacts the validation server; a
            // cancelled or failed sign-in leaves the screen as it was.
            if (resultCode == Activity.RESULT_OK) {
                // Successfully signed in
                val activity = requireActivity() as LocalizedActivity
                activity.showProgress()
                val firebaseAuth = FirebaseAuth.getInstance()
                // Reads the user that FirebaseAuth holds right after sign-in, so the name, email
                // and button text switch to the signed-in state before the server call starts.
                updateAccountInfo(firebaseAuth.currentUser)
                GlobalScope.launch(Dispatchers.Main) {
                    activity.showProgress()
                    // dismissProgress runs only after this call completes, since both run in order
                    // inside the same coroutine on the main dispatcher.
                    validationServer.sendUserDataGoogleAuth()
                    activity.dismissProgress()
                }
            } else {
                // Sign in failed
            }
        }
    }

    /**
     * A null user sets the button to the sign-in text, blanks both fields and applies the disabled
     * backgrounds; any other user sets the sign-out text, shows displayName and email, and applies
     * the white backgrounds. It calls requireView, so it must only run while the fragment's view
     * exists.
     */
    fun updateAccountInfo(user: FirebaseUser?) {
        if(user == null) {
            (requireView().findViewById<View>(R.id.btn_sign) as Button).text =
                                         resources.getText(R.string.tv_sign_in)
            (requireView().findViewById<View>(R.id.tv_name_value) as TextView).text = ""
            (requireView().findViewById<View>(R.id.tv_email_value) as TextView).text = ""
            requireView().findViewById<View>(R.id.bg_name).setBackgroundResource(R.drawable.background_around_rect_disable)
            requireView().findViewById<View>(R.id.bg_email).setBackgroundResource(R.drawable.background_around_rect_disable)
        } else {
            (requireView().findViewById<View>(R.id.btn_sign) as Button).text =
                                        resources.getText(R.string.tv_sign_out)
            (requireView().findViewById<View>(R.id.tv_name_value) as TextView).text =
                                                                user.displayName
            (requireView().findViewById<View>(R.id.tv_email_value) as TextView).text =
                                                                user.email
            requireView().findViewById<View>(R.id.bg_name).setBackgroundResource(R.drawable.background_around_rect_white)
            requireView().findViewById<View>(R.id.bg_email).setBackgroundResource(R.drawable.background_around_rect_white)
        }
    }

    override fun onViewCreated(view: View,
                               savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val firebaseAuth = FirebaseAuth.getInstance()
        // Fills the fields at startup, so a user that FirebaseAuth already holds shows as signed
        // in without signing in again.
        updateAccountInfo(firebaseAuth.currentUser)
        (requireView().findViewById<View>(R.id.btn_sign) as Button)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val auth = FirebaseAuth.getInstance()
                    // The button decides from the live Firebase state, not from its label: a
                    // present user is signed out and the fields are cleared at once, with no
                    // activity result involved.
                    if(auth.currentUser != null){
                        FirebaseAuth.getInstance().signOut()
                        updateAccountInfo(null)
                    } else{
                        // Choose authentication providers
                        val providers = arrayListOf(
                            AuthUI.IdpConfig.GoogleBuilder().build()
                        )
                        // Create and launch sign-in intent
                        startActivityForResult(
                            AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .build(),
                            RC_SIGN_IN)
                    }
                }
            })
    }

    /**
     * Close ends the host activity and leaves the Firebase sign-in state untouched.
     */
    override fun onCloseClick() {
        requireActivity().finish()
    }
}

/*
 * Turns a fixed action code into one operation of the owning subscription fragment when a view is
 * clicked. Codes 0 and 1 buy one of two month products, 2 opens Google sign-in, 3 and 4 finish
 * onboarding, and 5 and 6 step the pager forward or back. The fragment creates one listener per
 * button with its code and exposes the members called here.
 */
package app.subscription

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.evnovio.belraro.R
import com.firebase.ui.auth.AuthUI
import app.ui.googleauth.GoogleAuthFragment

class ButtonClickListener(val action: Int, val owner: SubscriptionNewFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            // The pager's current page goes along, so the purchase confirmation is reported with
            // the page the user was looking at.
            0 -> owner.startPurchase(owner.billingViewModel.getMonthProduct().id, owner.requireView().findViewById<ViewPager>(R.id.pager).currentItem)
            1 -> owner.startPurchase(owner.billingViewModel.getMonthWotProduct().id, owner.requireView().findViewById<ViewPager>(R.id.pager).currentItem)
            2 -> {
                val providers = arrayListOf(AuthUI.IdpConfig.GoogleBuilder().build())
                // Set before sign-in so that a subscription update arriving meanwhile does not
                // finish onboarding; the fragment's subscription observer checks this flag.
                owner.purchasing = true
                // Opens the sign-in screen; the result comes back in onActivityResult with RC_SIGN_IN.
                owner.startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).build(),
                    GoogleAuthFragment.RC_SIGN_IN)
            }
            3 -> owner.completeOnboarding()
            4 -> owner.completeOnboarding()
            5 -> owner.requireView().findViewById<ViewPager>(R.id.pager).setCurrentItem(owner.requireView().findViewById<ViewPager>(R.id.pager).currentItem + 1, true)
            6 -> owner.requireView().findViewById<ViewPager>(R.id.pager).setCurrentItem(owner.requireView().findViewById<ViewPager>(R.id.pager).currentItem - 1, true)
            else -> throw NullPointerException()
        }
    }
}

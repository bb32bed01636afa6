/*
 * Handles clicks for the subscription screen with one class for every button, choosing the
 * behaviour by the action code it was built with and casting owner to SubscriptionFragment in each
 * case. Code 0 closes the screen, 1 and 2 move the pager one page forward or back with smooth
 * scrolling, and 3 starts the 3-month purchase and reports it.
 */
package app.subscription;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.billing.SubscriptionViewModel;
import app.permission.ui.LocalizedActivity;
import com.evnovio.belraro.R;
import belraro.analytics.PaywallSource;
import belraro.analytics.SubscriptionTracker;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionClickListener implements View.OnClickListener {

    /**
     * Set per button by the fragment: 0 close, 1 next, 2 previous, 3 buy.
     */
    public final int action;
    /**
     * Cast to SubscriptionFragment in every case, so any other owner type fails with a
     * ClassCastException on click.
     */
    public final Object owner;

    public SubscriptionClickListener(int action, Object owner) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                SubscriptionFragment fragment = (SubscriptionFragment) owner;
                fragment.closeScreen();
                break;
            // Reads the current item and asks for the next one; the fragment hides next on the
            // last page and prev on the first page.
            case 1:
                ((ViewPager) ((SubscriptionFragment) owner).findCachedView(R.id.pager))
                        .setCurrentItem(((ViewPager) ((SubscriptionFragment) owner).findCachedView(R.id.pager))
                                .getCurrentItem() + 1, true);
                break;
            case 2:
                ((ViewPager) ((SubscriptionFragment) owner).findCachedView(R.id.pager))
                        .setCurrentItem(((ViewPager) ((SubscriptionFragment) owner).findCachedView(R.id.pager))
                                .getCurrentItem() - 1, true);
                break;
            case 3:
                SubscriptionFragment subscriptionFragment = (SubscriptionFragment) owner;
                SubscriptionViewModel billingViewModel = subscriptionFragment.billingViewModel;
                // billingViewModel is only assigned in onViewCreated, so a click before that ends here.
                if (billingViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("billingViewModel");
                    throw null;
                }
                // The current page is read alongside the product id so that the confirm event
                // records the page shown at the time of the tap.
                String productId = billingViewModel.get3MonthProduct().id;
                ViewPager pager = (ViewPager) ((SubscriptionFragment) owner).findCachedView(R.id.pager);
                int currentItem = pager.getCurrentItem();
                SubscriptionViewModel viewModel = subscriptionFragment.billingViewModel;
                if (viewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("billingViewModel");
                    throw null;
                }
                FragmentActivity activity = subscriptionFragment.requireActivity();
                // The confirm event and the progress overlay happen only when purchase returns
                // true, and the fragment's purchaseSuccess observer dismisses that progress; on
                // false the click does nothing more.
                if (viewModel.purchase(activity, productId)) {
                    SubscriptionTracker.INSTANCE.reportConfirm(PaywallSource.DIALOG, currentItem);
                    ((LocalizedActivity) subscriptionFragment.requireActivity()).showProgress();
                    break;
                }
                break;
            default:
                // Any other action code ends in a NullPointerException.
                throw null;
        }
    }
}

/*
 * Handles the clicks of SubscriptionFragment2's buttons, with the action code given at
 * construction choosing what a click does; the target is cast to SubscriptionFragment2 on every
 * click that acts. Codes 0 and 6 start a purchase of a monthly product together with the pager's
 * current page, 1 closes the screen, and 2 and 3 move the pager one page forward or back with a
 * smooth scroll.
 */
package app.subscription;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.evnovio.belraro.R;

public final class SubscriptionClickListener2 implements View.OnClickListener {

    public final int action;

    public final Object target;

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                // Passes getMonthWotProduct's id and the page showing, for example page 1, to
                // startPurchase.
                SubscriptionFragment2.startPurchase((SubscriptionFragment2) this.target, SubscriptionFragment2.getBillingViewModel((SubscriptionFragment2) this.target).getMonthWotProduct().id, ((ViewPager) ((SubscriptionFragment2) this.target).findCachedView(R.id.pager)).getCurrentItem());
                return;
            case 1:
                SubscriptionFragment2.closeScreen((SubscriptionFragment2) this.target);
                return;
            case 2:
                ((ViewPager) ((SubscriptionFragment2) this.target).findCachedView(R.id.pager)).setCurrentItem(((ViewPager) ((SubscriptionFragment2) this.target).findCachedView(R.id.pager)).getCurrentItem() + 1, true);
                return;
            case 3:
                ((ViewPager) ((SubscriptionFragment2) this.target).findCachedView(R.id.pager)).setCurrentItem(((ViewPager) ((SubscriptionFragment2) this.target).findCachedView(R.id.pager)).getCurrentItem() - 1, true);
                return;
            case 4:
                throw null;
            case 5:
                throw null;
            case 6:
                // Same as code 0, but with getMonthProduct's id.
                SubscriptionFragment2.startPurchase((SubscriptionFragment2) this.target, SubscriptionFragment2.getBillingViewModel((SubscriptionFragment2) this.target).getMonthProduct().id, ((ViewPager) ((SubscriptionFragment2) this.target).findCachedView(R.id.pager)).getCurrentItem());
                return;
            default:
                throw null;
        }
    }

    public SubscriptionClickListener2(int action, Object target) {
        this.action = action;
        this.target = target;
    }
}

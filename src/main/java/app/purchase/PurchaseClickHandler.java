package app.purchase;

import app.billing.ProductInfo;
import app.billing.SubscriptionViewModel;

import com.evnovio.belraro.gui.activities.options.PurchaseListFragment;
import com.evnovio.belraro.gui.activities.options.PurchaseListFragmentCallbacks;

import j.n.b.e;

import l.q.a.l_2;
import l.q.b.h_2;

/**
 * Click handler for one product row. It starts the purchase of that product's id.
 */
public final class PurchaseClickHandler
    extends h_2
    implements l_2<ProductInfo, l.l_2> {
  public final PurchaseListFragmentCallbacks this$0;

  public PurchaseClickHandler(PurchaseListFragmentCallbacks purchaseListFragment) {
    super(1);
    this.this$0 = purchaseListFragment;
  }

  @Override
  public l.l_2 invoke(ProductInfo info) {
    SubscriptionViewModel vm = PurchaseListFragment.getBillingViewModel(this.this$0.this$0);
    e activity = this.this$0.this$0.C0();
    // Purchases are refreshed only when purchase returns true. A false result leaves the list as
    // it is.
    if (vm.purchase(activity, info.id)) {
      PurchaseListFragment.getExtActivity(this.this$0.this$0).refreshPurchases();
    }
    return l.l_2.a;
  }
}

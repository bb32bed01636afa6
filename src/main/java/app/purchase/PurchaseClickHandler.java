package app.purchase;

import app.billing.ProductInfo;
import app.billing.SubscriptionViewModel;

import com.evnovio.belraro.gui.activities.options.PurchaseListFragment;
import com.evnovio.belraro.gui.activities.options.PurchaseListFragmentCallbacks;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Click handler for one product row. It starts the purchase of that product's id.
 */
public final class PurchaseClickHandler
    extends Lambda
    implements Function1<ProductInfo, Unit> {
  public final PurchaseListFragmentCallbacks this$0;

  public PurchaseClickHandler(PurchaseListFragmentCallbacks purchaseListFragment) {
    super(1);
    this.this$0 = purchaseListFragment;
  }

  @Override
  public Unit invoke(ProductInfo info) {
    SubscriptionViewModel vm = PurchaseListFragment.getBillingViewModel(this.this$0.this$0);
    FragmentActivity activity = this.this$0.this$0.C0();
    // Purchases are refreshed only when purchase returns true. A false result leaves the list as
    // it is.
    if (vm.purchase(activity, info.id)) {
      PurchaseListFragment.getExtActivity(this.this$0.this$0).refreshPurchases();
    }
    return Unit.INSTANCE;
  }
}

/*
 * Kotlin one-argument callback for a product tapped in the purchase list; it starts the purchase
 * of that product's id through the fragment's billing view model.
 */
package app.purchase;

import app.billing.ProductInfo;
import app.billing.SubscriptionViewModel;

import com.evnovio.belraro.gui.activities.options.PurchaseListFragment;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PurchaseClickHandler
    extends Lambda<Unit>
    implements Function1<ProductInfo, Unit> {
  public final PurchaseListFragment fragment;

  public PurchaseClickHandler(PurchaseListFragment purchaseListFragment) {
    // 1 is the arity of Function1.
    super(1);
    this.fragment = purchaseListFragment;
  }

  @Override
  public Unit invoke(ProductInfo info) {
    SubscriptionViewModel vm = this.fragment.getBillingViewModel();
    // requireActivity throws if the fragment is not attached, so no purchase starts from a
    // detached fragment.
    FragmentActivity activity = this.fragment.requireActivity();
    // The progress shows only when purchase returns true, until the purchase result hides it.
    if (vm.purchase(activity, info.id)) {
      this.fragment.getExtActivity().showProgress();
    }
    return Unit.INSTANCE;
  }
}

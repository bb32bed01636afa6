/*
 * Links one product to a row's click, and passes that product to the adapter's onClickItem
 * function whenever the row is tapped.
 */
package belraro.ui.purchase;

import android.view.View;

import app.billing.ProductInfo;

public final class PurchaseItemClickListener implements View.OnClickListener {

    public final PurchaseAdapter adapter;
    public final ProductInfo item;

    public PurchaseItemClickListener(PurchaseAdapter adapter, ProductInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        adapter.onClickItem.invoke(item);
    }
}

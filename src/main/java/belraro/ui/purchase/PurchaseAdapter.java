/*
 * Shows a list of ProductInfo entries in a RecyclerView, and each row fills three labels with a
 * product's price, title and description. onCreateViewHolder inflates the row and wraps its labels
 * in a ThreeLabelBinding. onBindViewHolder fills them and sets a PurchaseItemClickListener, so a
 * tap passes that row's product to onClickItem.
 */
package belraro.ui.purchase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.ProductInfo;
import app.ui.binding.ThreeLabelBinding;

import com.evnovio.belraro.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.PurchaseViewHolder> {

    public final List<ProductInfo> items;
    public final Function1<ProductInfo, Unit> onClickItem;

    public PurchaseAdapter(List<ProductInfo> list, Function1<? super ProductInfo, Unit> onClickItem) {
        // The list is kept by reference, not copied.
        items = list;
        // The cast narrows the wildcard type; the function is only ever invoked with items from
        // this list.
        this.onClickItem = (Function1<ProductInfo, Unit>) onClickItem;
    }

    @Override
    public void onBindViewHolder(PurchaseViewHolder holder, int position) {
        ProductInfo item = items.get(position);
        ThreeLabelBinding binding = holder.binding;
        // priceText holds the price, descriptionText the description and titleText the title. This
        // follows the tv_cost, tv_description, tv_title order passed to ThreeLabelBinding in
        // onCreateViewHolder.
        TextView tvCost = binding.priceText;
        tvCost.setText(item.price);
        TextView tvTitle = binding.titleText;
        tvTitle.setText(item.title);
        TextView tvDescription = binding.descriptionText;
        tvDescription.setText(item.description);
        // A new listener is set on each bind, so a recycled row reports the product it now shows
        // rather than the one it showed before.
        binding.rootLayout.setOnClickListener(new PurchaseItemClickListener(this, item));
    }

    @Override
    public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_purchase, parent, false);
        // id follows the lookup in progress, so the exception names the first missing label. If
        // tv_cost is found but tv_description is not, the message names tv_description.
        int id = R.id.tv_cost;
        TextView tvCost = view.findViewById(R.id.tv_cost);
        if (tvCost != null) {
            id = R.id.tv_description;
            TextView tvDescription = view.findViewById(R.id.tv_description);
            if (tvDescription != null) {
                id = R.id.tv_title;
                TextView tvTitle = view.findViewById(R.id.tv_title);
                if (tvTitle != null) {
                    ThreeLabelBinding binding = new ThreeLabelBinding((ConstraintLayout) view, tvCost, tvDescription, tvTitle);
                    return new PurchaseViewHolder(binding);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class PurchaseViewHolder extends RecyclerView.ViewHolder {

        public final ThreeLabelBinding binding;

        public PurchaseViewHolder(ThreeLabelBinding itemBinding) {
            super(itemBinding.rootLayout);
            this.binding = itemBinding;
        }
    }
}

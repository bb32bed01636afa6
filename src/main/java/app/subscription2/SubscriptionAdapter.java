/*
 * Adapter that shows billing products in a list, one row per ProductInfo with its price, title and
 * description. Count, items and ids come straight from the items list, and each id is just the
 * row's position.
 */
package app.subscription2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.billing.ProductInfo;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;

import java.util.List;

public class SubscriptionAdapter extends BaseAdapter {
    /**
     * Public and used as given, so code that replaces or changes it must call notifyDataSetChanged
     * for the list to update.
     */
    public List<ProductInfo> items;

    public SubscriptionAdapter(List<ProductInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated only when no recycled view is supplied; recycled rows just get
        // their texts replaced.
        if (view == null) {
            LayoutInflater inflater=
                    (LayoutInflater) ExtApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Passing viewGroup with attachToRoot false applies the parent's layout parameters
            // without adding the row; the list adds it itself.
            view = inflater.inflate(R.layout.subscription_item,viewGroup,false);
        }

        ProductInfo info = items.get(position);
        TextView tvCost = view.findViewById(R.id.subscription_cost);
        tvCost.setText(info.price);

        TextView tvTitle = view.findViewById(R.id.subscription_title);
        tvTitle.setText(info.title);

        TextView tvDescription = view.findViewById(R.id.subscription_description);
        tvDescription.setText(info.description);

        return view;
    }
}

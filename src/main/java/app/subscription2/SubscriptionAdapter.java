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

/**
 * Shows one row per ProductInfo with its price, title and description.
 */
public class SubscriptionAdapter extends BaseAdapter {
    /**
     * Read on every call; after changing the list, call notifyDataSetChanged so the rows redraw.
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
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when items change.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused; a new one is inflated only when none is passed in.
        if (view == null) {
            LayoutInflater inflater=
                    (LayoutInflater) ExtApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.subscription_item,viewGroup,false);
        }

        ProductInfo info = items.get(i);
        TextView tvCost = (TextView) view.findViewById(R.id.subscription_cost);
        tvCost.setText(info.price);

        TextView tvTitle = (TextView) view.findViewById(R.id.subscription_title);
        tvTitle.setText(info.title);

        TextView tvDecription = (TextView) view.findViewById(R.id.subscription_description);
        tvDecription.setText(info.description);

        return view;
    }
}

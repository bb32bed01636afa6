/*
 * Shows a fixed list of three age ranges in a RecyclerView, one label per row. Each row is
 * inflated from item_rv_age and wrapped in a LabelBinding that its view holder keeps, and binding
 * only sets the label text from the row position.
 */
package app.ui.age;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.LabelBinding;

import com.evnovio.belraro.R;

public final class AgeAdapter extends RecyclerView.Adapter<AgeAdapter.AgeViewHolder> {

    @Override
    public void onBindViewHolder(AgeViewHolder holder, int position) {
        TextView view = holder.binding.label;
        // Position 0 gives "<35", 1 gives "35-55" and 2 gives "55+"; any other position would get
        // an empty label, though getItemCount limits the rows to these three.
        view.setText(position != 0 ? position != 1 ? position != 2 ? "" : "55+" : "35-55" : "<35");
    }


    @Override
    public AgeViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rv_age, parent, false);
        TextView textView = inflate.findViewById(R.id.tv_age);
        if (textView != null) {
            LabelBinding labelBinding = new LabelBinding((ConstraintLayout) inflate, textView);
            return new AgeViewHolder(labelBinding);
        }
        // Reached only when the inflated row has no tv_age view; the message names that resource
        // ID.
        throw new NullPointerException("Missing required view with ID: " + inflate.getResources()
                .getResourceName(R.id.tv_age));
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    public static final class AgeViewHolder extends RecyclerView.ViewHolder {

        public final LabelBinding binding;

        public AgeViewHolder(LabelBinding itemBinding) {
            super(itemBinding.rootLayout);
            this.binding = itemBinding;
        }
    }
}

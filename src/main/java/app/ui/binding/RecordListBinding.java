/*
 * Binds fragment_purchase_list: inflate finds six views by id under the inflated root and passes
 * them, with the root, as seven positional arguments. The constructor keeps five of them and drops
 * the restore button and the title text.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evnovio.belraro.R;

/**
 * Exposes the root, the manage button, the close icon, the product list and the empty-state text.
 */
public final class RecordListBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final Button manageButton;

    @NonNull
    public final ImageView closeImage;

    @NonNull
    public final RecyclerView productList;

    @NonNull
    public final TextView emptyText;

    public RecordListBinding(@NonNull ConstraintLayout rootLayout,
                             @NonNull Button manageButton,
                             @NonNull Button restoreButton,
                             @NonNull ImageView closeImage,
                             @NonNull RecyclerView productList,
                             @NonNull TextView emptyText,
                             @NonNull TextView titleText) {
        this.rootLayout = rootLayout;
        this.manageButton = manageButton;
        this.closeImage = closeImage;
        this.productList = productList;
        this.emptyText = emptyText;
    }

    /** Inflates fragment_purchase_list and binds its views. */
    @NonNull
    public static RecordListBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflated root gets no layout params from its XML until the caller
        // attaches it.
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.fragment_purchase_list, null, false);
        // Argument order must match the constructor. btn_management_subscriptions becomes
        // manageButton, iv_close becomes closeImage, rv_subs becomes productList and
        // tv_sub_no_data becomes emptyText. btn_recover_subscription and tv_title are looked up
        // but discarded.
        return new RecordListBinding(root, root.findViewById(R.id.btn_management_subscriptions),
                root.findViewById(R.id.btn_recover_subscription), root.findViewById(R.id.iv_close),
                root.findViewById(R.id.rv_subs), root.findViewById(R.id.tv_sub_no_data), root.findViewById(R.id.tv_title));
    }

}

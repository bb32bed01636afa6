/*
 * Inflates the banner option layout and looks up its eleven child views once, so callers read
 * final fields instead of repeating findViewById. The constructor is private, so inflate is the
 * only way to get an instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.customView.MoveGifView;

/**
 * The views of fragment_banner_option that BannerOptionFragment uses.
 */
public final class FragmentBannerOptionBinding {

    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvDescription;
    @NonNull
    public final MoveGifView moveGifView;
    @NonNull
    public final TextView tvTermsOfService;
    @NonNull
    public final TextView tvPrivacyPolicy;
    @NonNull
    public final TextView tvPricePerWeek;
    @NonNull
    public final Button btnBuy;
    @NonNull
    public final TextView tvNotInteresting;
    @NonNull
    public final ImageView btnClose;
    @NonNull
    public final TextView tvTimer;

    /**
     * Looks each view up under the given root, so the ids must belong to this layout.
     */
    private FragmentBannerOptionBinding(@NonNull ConstraintLayout root) {
        this.root = root;
        tvTitle = root.findViewById(R.id.tv_title);
        tvName = root.findViewById(R.id.tv_name);
        tvDescription = root.findViewById(R.id.tv_description);
        moveGifView = root.findViewById(R.id.move_gif_view);
        tvTermsOfService = root.findViewById(R.id.tv_terms_of_service);
        tvPrivacyPolicy = root.findViewById(R.id.tv_privacy_policy);
        tvPricePerWeek = root.findViewById(R.id.tv_price_per_week);
        btnBuy = root.findViewById(R.id.btn_buy);
        tvNotInteresting = root.findViewById(R.id.tv_not_interesting);
        btnClose = root.findViewById(R.id.btn_close);
        tvTimer = root.findViewById(R.id.tv_timer);
    }

    /** Inflates fragment_banner_option and binds its views. */
    @NonNull
    public static FragmentBannerOptionBinding inflate(@NonNull LayoutInflater inflater) {
        // The null parent and attachToRoot false leave root detached, so the caller has to add it
        // to a container itself. The cast throws if the layout's top element is not a
        // ConstraintLayout.
        return new FragmentBannerOptionBinding(
                (ConstraintLayout) inflater.inflate(R.layout.fragment_banner_option, null, false));
    }
}

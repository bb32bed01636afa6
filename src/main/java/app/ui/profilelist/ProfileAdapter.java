/*
 * Lists profiles in a RecyclerView as rows with an icon and a name, and passes the tapped profile
 * to a callback. Each row is inflated from item_rv_profile into an IconLabelBinding. Binding sets
 * the icon and the name and attaches a new ProfileClickListener, which calls back through
 * onClickProfile.
 */
package app.ui.profilelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.brararen.ProfileIcons;
import app.ui.binding.IconLabelBinding;

import com.evnovio.belraro.R;
import com.evnovio.belraro.models.profile.Profile;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

    /**
     * Passed to getIconRes for every row, so one adapter shows either all active or all inactive
     * icon variants.
     */
    public final boolean activeIcons;

    public final List<Profile> profiles;

    public final Function1<Profile, Unit> onClickProfile;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        Profile profile = profiles.get(position);
        int imageNumber = profile.getImageNumber();
        IconLabelBinding binding = holder.binding;
        ImageView imageView = binding.icon;
        imageView.setImageResource(ProfileIcons.getIconRes(imageNumber, activeIcons));
        TextView textView = binding.label;
        textView.setText(profile.getName());
        // A new listener is made on each bind, so a recycled row reports the profile now bound to
        // it rather than an earlier one.
        binding.rootLayout.setOnClickListener(new ProfileClickListener(this, position, profile));
    }


    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rv_profile, parent, false);
        ImageView imageView = inflate.findViewById(R.id.iv_profile_image);
        if (imageView != null) {
            TextView textView = inflate.findViewById(R.id.tv_profile_name);
            if (textView != null) {
                IconLabelBinding iconLabelBinding = new IconLabelBinding((ConstraintLayout) inflate,
                        imageView, textView);
                return new ProfileViewHolder(iconLabelBinding);
            }
            // Rows need both the image and the name views; the image is checked first, and the
            // thrown message names the first missing resource.
            throw new NullPointerException("Missing required view with ID: " + inflate.getResources()
                    .getResourceName(R.id.tv_profile_name));
        } else {
            throw new NullPointerException("Missing required view with ID: " + inflate.getResources()
                    .getResourceName(R.id.iv_profile_image));
        }
    }

    public ProfileAdapter(List<? extends Profile> list, boolean activeIcons,
            Function1<? super Profile, Unit> onClickProfile) {
        this.activeIcons = activeIcons;
        // The unchecked casts only narrow the generic types; the caller's list is kept as given,
        // so the row count follows its current size.
        this.onClickProfile = (Function1<Profile, Unit>) onClickProfile;
        this.profiles = (List<Profile>) list;
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    public static final class ProfileViewHolder extends RecyclerView.ViewHolder {

        public final IconLabelBinding binding;

        public ProfileViewHolder(IconLabelBinding itemBinding) {
            super(itemBinding.rootLayout);
            this.binding = itemBinding;
        }
    }
}

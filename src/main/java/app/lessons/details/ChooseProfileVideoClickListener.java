package app.lessons.details;

import androidx.viewpager.widget.ViewPager;

import app.player.PlayerViewModel;
import app.player.ProgressListener;
import app.ui.carousel.CarouselItemFragment.ItemClickListener;
import app.profile.Settings;

import com.evnovio.belraro.models.profile.Profile;

import java.util.List;
import java.util.Objects;

public final class ChooseProfileVideoClickListener implements ItemClickListener {
    public final ChooseProfileVideoHolder holder;

    public ChooseProfileVideoClickListener(ChooseProfileVideoHolder holder) {
        this.holder = holder;
    }

    public ChooseProfileVideoClickListener(ChooseProfileVideoFragment fragment) {
        this(new ChooseProfileVideoHolder(fragment));
    }

    /**
     * position indexes both the profile list and the pager, so the two must line up.
     */
    @Override
    public final void onItemClick(int position) {
        PlayerViewModel viewModel = holder.fragment.sharedViewModel;
        Objects.requireNonNull(viewModel);
        List<Profile> profiles = viewModel.profiles.getValue();
        Objects.requireNonNull(profiles);
        // Formula type 5 is kept only when the clicked profile's getFlagBelraro() is true;
        // otherwise it drops to 4.
        if ( !profiles.get(position).getFlagBelraro() ) {
            final Settings settings = Settings.instance;
            if ( settings.getFormulaType() == 5 ) {
                settings.setFormulaType( 4 );
            }
        }
        ViewPager pager = holder.fragment.getViewPager();
        Objects.requireNonNull(pager);
        // profileIndex and onTick() are applied here only when that page is already shown;
        // otherwise the page is switched and awaitingSelection is set.
        if ( pager.getCurrentItem() != position ) {
            pager.setCurrentItem( position );
            holder.fragment.setAwaitingSelection(true);
        } else {
            viewModel.profileIndex = position;
            ProgressListener progressListener = holder.fragment.videoListener;
            Objects.requireNonNull(progressListener);
            progressListener.onTick();
        }
    }
}

/*
 * Stores fourteen of the nineteen views its constructor receives: the root, a promo button, a
 * circular gain seek bar, a help group, four feature images, two nested layouts, a menu image, a
 * mic switcher, a profile list and the active profile name. The two guidelines, the arc arrow
 * image, the title text and the tap-profile text are accepted but not stored. Nothing here
 * inflates or looks up views; the caller passes every view in positional order.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.evnovio.belraro.gui.customView.CircularSeekBar;
import com.evnovio.belraro.gui.customView.MicSwitcher;

/**
 * Exposes the views of fragment_hearing_aid that HearingAidFragment uses.
 */
public final class PlayerBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView promoButton;

    @NonNull
    public final CircularSeekBar gainSeekBar;

    @NonNull
    public final Group helpGroup;

    @NonNull
    public final ImageView denoiserImage;

    @NonNull
    public final ImageView newTestImage;

    @NonNull
    public final ImageView profileImage;

    @NonNull
    public final ImageView superBoostImage;

    /**
     * activatedLayout and profilesLayout share a type and sit next to each other among the
     * parameters, so passing them swapped still compiles.
     */
    @NonNull
    public final ConstraintLayout activatedLayout;

    @NonNull
    public final ConstraintLayout profilesLayout;

    @NonNull
    public final ImageView menuImage;

    @NonNull
    public final MicSwitcher micSwitcher;

    @NonNull
    public final RecyclerView profileList;

    @NonNull
    public final TextView activeProfileName;

    public PlayerBinding(@NonNull ConstraintLayout rootLayout,
                         @NonNull ImageView promoButton,
                         @NonNull CircularSeekBar gainSeekBar,
                         @NonNull Guideline guideMiddle,
                         @NonNull Guideline guideTop,
                         @NonNull Group helpGroup,
                         @NonNull ImageView arcArrowImage,
                         @NonNull ImageView denoiserImage,
                         @NonNull ImageView newTestImage,
                         @NonNull ImageView profileImage,
                         @NonNull ImageView superBoostImage,
                         @NonNull ConstraintLayout activatedLayout,
                         @NonNull ConstraintLayout profilesLayout,
                         @NonNull ImageView menuImage,
                         @NonNull MicSwitcher micSwitcher,
                         @NonNull RecyclerView profileList,
                         @NonNull TextView titleText,
                         @NonNull TextView activeProfileName,
                         @NonNull TextView tapProfileText) {
        this.rootLayout = rootLayout;
        this.promoButton = promoButton;
        this.gainSeekBar = gainSeekBar;
        // helpGroup is a ConstraintLayout Group, so visibility set on it applies to every view it
        // references.
        this.helpGroup = helpGroup;

        // arcArrowImage sits between helpGroup and denoiserImage in the argument list but has no
        // field, so a caller adding or moving a view must keep every later position intact.
        this.denoiserImage = denoiserImage;
        this.newTestImage = newTestImage;
        this.profileImage = profileImage;
        this.superBoostImage = superBoostImage;
        this.activatedLayout = activatedLayout;
        this.profilesLayout = profilesLayout;
        this.menuImage = menuImage;
        this.micSwitcher = micSwitcher;
        this.profileList = profileList;
        // activeProfileName is kept, while titleText just before it and tapProfileText just after
        // it are dropped.
        this.activeProfileName = activeProfileName;
    }

}

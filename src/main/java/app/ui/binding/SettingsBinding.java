/*
 * Holds eight of the thirteen views its constructor receives: the root, OK and cancel buttons, a
 * header image and four text views. The two guidelines, the scroll view and two text views are
 * accepted but not stored.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

public final class SettingsBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final Button okButton;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final ImageView headerImage;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView bodyText;

    @NonNull
    public final TextView footerText;

    public SettingsBinding(@NonNull ConstraintLayout rootLayout,
                           @NonNull Button buttonOk,
                           @NonNull Button buttonChancel,
                           @NonNull Guideline guideBottom,
                           @NonNull Guideline guideTop,
                           @NonNull ImageView imageHeader,
                           @NonNull ScrollView scrollBody,
                           @NonNull TextView textContentTitle,
                           @NonNull TextView textHeader,
                           @NonNull TextView textSubject,
                           @NonNull TextView textBody,
                           @NonNull TextView textTitle,
                           @NonNull TextView textFooter) {
        // Arguments bind by position, so callers must pass all thirteen views in exactly this
        // order.
        this.rootLayout = rootLayout;
        this.okButton = buttonOk;
        this.cancelButton = buttonChancel;
        this.headerImage = imageHeader;

        // Fields are named differently from their parameters: titleText is filled from textHeader,
        // and subtitleText from textSubject.
        this.titleText = textHeader;
        this.subtitleText = textSubject;
        this.bodyText = textBody;
        this.footerText = textTitle;
    }

}

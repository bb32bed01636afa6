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
 * Exposes the player screen views. Several fields differ in name from their argument: coverImage
 * is buttonConfigImage, volumeSeekBar is circularSeekbarVolume, micImage is imageLock, markerList
 * is recyclerMarkerSt.
 */
public final class PlayerBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final CircularSeekBar volumeSeekBar;

    @NonNull
    public final Group controlGroup;

    @NonNull
    public final ImageView playImage;

    @NonNull
    public final ImageView stopImage;

    @NonNull
    public final ImageView recordImage;

    @NonNull
    public final ImageView pauseImage;

    @NonNull
    public final ConstraintLayout topPanel;

    @NonNull
    public final ConstraintLayout bottomPanel;

    @NonNull
    public final ImageView micImage;

    @NonNull
    public final MicSwitcher micSwitcher;

    @NonNull
    public final RecyclerView markerList;

    @NonNull
    public final TextView timeText;

    public PlayerBinding(@NonNull ConstraintLayout rootLayout,
                         @NonNull ImageView buttonConfigImage,
                         @NonNull CircularSeekBar circularSeekbarVolume,
                         @NonNull Guideline guideTwo,
                         @NonNull Guideline guideZero,
                         @NonNull Group groupTimeStatus,
                         @NonNull ImageView handle,
                         @NonNull ImageView playImage,
                         @NonNull ImageView stopImage,
                         @NonNull ImageView recordImage,
                         @NonNull ImageView pauseImage,
                         @NonNull ConstraintLayout topPanel,
                         @NonNull ConstraintLayout bottomPanel,
                         @NonNull ImageView imageLock,
                         @NonNull MicSwitcher micSwitcher,
                         @NonNull RecyclerView recyclerMarkerSt,
                         @NonNull TextView textCurrentTime,
                         @NonNull TextView textTotalTime,
                         @NonNull TextView textTotalTimeInMarker) {
        this.rootLayout = rootLayout;
        this.coverImage = buttonConfigImage;
        this.volumeSeekBar = circularSeekbarVolume;
        // controlGroup is a ConstraintLayout Group built from groupTimeStatus, so visibility set
        // on it applies to every view it references.
        this.controlGroup = groupTimeStatus;

        this.playImage = playImage;
        this.stopImage = stopImage;
        this.recordImage = recordImage;
        this.pauseImage = pauseImage;
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
        this.micImage = imageLock;
        this.micSwitcher = micSwitcher;
        this.markerList = recyclerMarkerSt;
        // timeText is the view passed as textTotalTime, not textCurrentTime or
        // textTotalTimeInMarker.
        this.timeText = textTotalTime;
    }

}

/*
 * Plays a lesson video with ExoPlayer beside a scrolling text hint and a control panel that hides
 * itself. State lives in the activity-scoped PlayerViewModel, so its player, auto-scroll task and
 * scroll position outlive this view; onCreate picks the profile and hint index, onCreateView wires
 * the controls and observers, and onResume builds a player only when the model has none. Two
 * RepeatingTasks run here: one hides the controller after a delay and one reports playback ticks
 * to the host, and both are stopped in onStop. Each exit path releases the model before asking the
 * host SurfaceListener to close the video.
 */
package app.lessons.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.permission.ui.ScreenFragment;
import app.permission.ui.ToolbarActivity;
import app.player.PlayerErrorListener;
import app.player.PlayerViewModel;
import app.player.ProgressTicker;
import app.player.RepeatingTask;
import app.player.SurfaceListener;
import app.player.VideoDayTracker;
import app.profile.Settings;
import app.lesson2.LessonStorage;
import app.brararen.AppUtils;
import app.audio.belraro.BelraroRenderersFactory;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.customView.CircularSeekBar;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.profile.Profile;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

public class PlayVideoFragment extends ScreenFragment {

    /**
     * The controller hides after this delay. RepeatingTask posts it with Handler.postDelayed, so it is in
     * milliseconds.
     */
    private static final long CONTROLLER_DELAY = 3000;

    /**
     * Activity-scoped model shared with the host, holding the player, the profiles, the hint
     * scroll position and the auto-scroll task.
     */
    public PlayerViewModel viewModel;
    /**
     * Host activity, set in onAttach; it receives close requests and playback ticks.
     */
    public SurfaceListener listener;
    public PlayerView playerView;
    public TextView hintText;
    public ConstraintLayout controllerLayout;
    public View showControllerButton;
    public Button playPauseButton;
    public CircularSeekBar gainSeekBar;

    /**
     * Hides the controller once, CONTROLLER_DELAY after it starts, and then stops itself; each use
     * of a control restarts it.
     */
    public RepeatingTask controllerTimer;
    /**
     * Calls the host's onPlaybackTick every 200 ms from onResume until onStop.
     */
    public RepeatingTask progressTimer;

    public Profile profile;
    /**
     * Process-wide Settings instance; denoiser and gain changes are written straight to it.
     */
    public Settings settings = Settings.instance;

    /**
     * Zero-based hint number worked out in onCreate; it also picks the hint string resource.
     */
    public int hintIndex = 0;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // A provider scoped to the activity returns the same PlayerViewModel for every fragment of
        // that activity, so player state outlives this fragment's view.
        final ViewModelProvider provider = new ViewModelProvider( this.requireActivity() );
        this.viewModel = provider.get( PlayerViewModel.class );
        // The profile is the entry at profileIndex, so profiles must already hold a value.
        this.profile = this.viewModel.profiles.getValue().get( this.viewModel.profileIndex );
        // Tracking video day
        this.hintIndex = this.viewModel.dayIndex - this.viewModel.history.getValue().size() + 1;
        final VideoDayTracker tracker = VideoDayTracker.instance;
        final int videoDay = this.hintIndex + 1;
        // Example: dayIndex 4 with 4 history entries gives hintIndex 1 and videoDay 2; only days 1
        // to 3 are recorded, each at most once because lastVideoDay only rises, and the new value
        // is saved under LAST_VIDEO_DAY.
        if ( videoDay > 0 && videoDay <= 3 && videoDay > tracker.lastVideoDay ) {
            tracker.lastVideoDay = videoDay;
            tracker.recordVideoDay();
            tracker.prefs.edit().putInt( "LAST_VIDEO_DAY", tracker.lastVideoDay ).apply();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.play_video_fragment, container, false );

        playerView = view.findViewById( R.id.player_view );
        // Zoom fills the view by cropping, the spinner shows whenever buffering, and the built-in
        // controller is off because the layout has its own.
        playerView.setResizeMode( AspectRatioFrameLayout.RESIZE_MODE_ZOOM );
        playerView.setShowBuffering( PlayerView.SHOW_BUFFERING_ALWAYS );
        playerView.setShutterBackgroundColor( Color.BLACK );
        playerView.setUseController( false );

        // Text hint
        hintText = view.findViewById( R.id.text_hint );
        // Builds a resource name padded to two digits: hintIndex 3 gives vl01_s03, hintIndex 12
        // gives vl01_s12.
        final String hint = "vl01_s" + ( (this.hintIndex < 10) ? ("0" + this.hintIndex ) : this.hintIndex );
        // getIdentifier returns 0 when no string of that name exists, so each reachable hintIndex
        // needs a matching string resource.
        int stringId = ExtApplication.getAppContext().getResources().getIdentifier( hint, "string", ExtApplication.getAppContext().getPackageName() );
        hintText.setText( stringId );
        // Lets the user drag-scroll the hint; the touch listener below pauses auto-scrolling while
        // that happens.
        hintText.setMovementMethod( new ScrollingMovementMethod() );

        // Controller
        controllerLayout = view.findViewById( R.id.player_controller );
        showControllerButton = view.findViewById( R.id.show_controller );
        // Reveals the controller and starts the hide timer, so the controller disappears again
        // after CONTROLLER_DELAY.
        showControllerButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerLayout.setVisibility( View.VISIBLE );
                showControllerButton.setVisibility( View.INVISIBLE );
                controllerTimer.start();
            }
        } );

        playPauseButton = view.findViewById( R.id.tbtn_play_pause );
        // The icon follows the model's state, which can already be playing when the view is
        // recreated.
        playPauseButton.setBackgroundResource( this.viewModel.isPlaying() ? R.drawable.svg_lessons_pause2 : R.drawable.svg_lessons_play2 );
        playPauseButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean playing = viewModel.isPlaying();
                // togglePlayback receives the wanted state; a true result shows the pause icon and
                // resumes hint scrolling, otherwise the play icon shows and scrolling stops.
                if ( viewModel.togglePlayback(!playing) ) {
                    playPauseButton.setBackgroundResource( R.drawable.svg_lessons_pause2 );
                    // This is the scroll limit where the last getMaxLines() lines become visible; a
                    // hint shorter than that does not scroll.
                    viewModel.limit = hintText.getLayout().getLineTop( Math.max( 0, hintText.getLineCount() - hintText.getMaxLines() ) );
                    viewModel.repeatTask.runNow();
                } else {
                    playPauseButton.setBackgroundResource( R.drawable.svg_lessons_play2 );
                    viewModel.repeatTask.stop();
                }
                // Every press restarts the hide countdown.
                controllerTimer.start();
            }
        } );

        final ImageButton profileButton = view.findViewById( R.id.iv_profile_image );
        profileButton.setImageDrawable( requireActivity().getDrawable( AppUtils.getProfileIconRes( this.profile.getImageNumber() ) ) );
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is released before the host is asked to close, the same order used by
                // back press, the close click and playback errors.
                viewModel.release();
                listener.onCloseVideo();
            }
        } );

        final ToggleButton denoiserView = view.findViewById( R.id.tbtn_denoiser );
        denoiserView.setChecked( this.settings.denoiserFlag );
        denoiserView.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setDenoiserFlag( isChecked );
                controllerTimer.start();
            }
        } );

        gainSeekBar = view.findViewById( R.id.csb_mic_gain );
        // Gain is stored as a fraction of the seek bar maximum: a gain of 0.5 with a maximum of
        // 100 gives progress 50.
        gainSeekBar.setProgress( (int) ( this.settings.getOutputGain() * gainSeekBar.getMax() ) );
        gainSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if ( fromUser ) {
                    // Only user drags change the setting; progress 25 of 100 stores 0.25, and the
                    // bar is then set back from that stored value.
                    final double gain = ( (double) progress ) * 1.0 / sb.getMax();
                    settings.setOutputGain( gain );
                    sb.setProgress( (int) ( gain * sb.getMax() ) );
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the controller visible while the knob is held; the countdown restarts when
                // it is let go.
                controllerTimer.stop();
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controllerTimer.start();
            }
        } );

        // Playback error listener, for as long as this view lives
        this.viewModel.errorFlag.observe( this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged( Boolean error ) {
                // The flag is reset to false before closing, because LiveData hands its current
                // value to each new observer and a stale true would close the next view at once.
                if ( null != error && error ) {
                    viewModel.repeatTask.stop();
                    // progressTimer is assigned further down, but this observer only fires once
                    // the view lifecycle is started, after onCreateView has returned.
                    progressTimer.stop();
                    viewModel.errorFlag.setValue( false );
                    viewModel.release();
                    listener.onCloseVideo();
                }
            }
        } );

        // Progress bar timer
        this.progressTimer = new RepeatingTask( new Runnable() {
            @Override
            public void run() {
                // With a 200 ms interval the host gets five ticks per second.
                listener.onPlaybackTick();
            }
        }, 200 );

        // Set scroll position
        this.viewModel.position.observe( this.getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged( Integer scrollY ) {
                if ( null != scrollY ) {
                    // Applies the stored offset: 0 when a new player has just been prepared, or
                    // the offset saved when a touch ended.
                    hintText.scrollTo( 0, scrollY );
                }
            }
        } );
        hintText.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View view, MotionEvent motionEvent) {
                // Returning false leaves each event to the ScrollingMovementMethod, which performs
                // the actual drag scroll.
                switch ( motionEvent.getAction() ) {
                    case MotionEvent.ACTION_DOWN:
                        // A finger down pauses auto-scrolling so it does not fight the drag.
                        viewModel.repeatTask.stop();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Saves where the user left the hint, then resumes auto-scrolling from
                        // there at once.
                        viewModel.position.setValue( hintText.getScrollY() );
                        viewModel.repeatTask.runNow();
                        break;
                    default:
                        // Do nothing
                }
                // Do NOT consume the event!
                return false;
            }
        } );

        // Timer for hiding the controller
        this.controllerTimer = new RepeatingTask( new Runnable() {
            @Override
            public void run() {
                controllerLayout.setVisibility( View.INVISIBLE );
                showControllerButton.setVisibility( View.VISIBLE );
                // Stopping itself makes each start hide the controller only once.
                controllerTimer.stop();
            }
        }, CONTROLLER_DELAY );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prepare media files
        final String path = LessonStorage.instance.getVideoPath( this.viewModel.dayIndex + 1 );
        // The path is for the one-based day dayIndex + 1; an empty path shows a toast and finishes
        // the activity without building a player.
        if ( path.isEmpty() ) {
            Toast.makeText( this.requireActivity(), R.string.toast_loading_filed_file_system, Toast.LENGTH_SHORT ).show();
            this.requireActivity().finish();
            return;
        }
        final PlayerViewModel model = this.viewModel;
        // A player already held by the model, as after the view is recreated, is only reattached;
        // the else branch runs only while the model has no player.
        if ( model.player != null ) {
            this.playerView.setPlayer( model.player );
        } else {
            final Profile currentProfile = model.profiles.getValue().get( model.profileIndex );
            final Context context = ExtApplication.getAppContext();
            // The renderers factory takes the current profile, so the profile in use is fixed when
            // the player is built.
            final ExoPlayer player = new ExoPlayer.Builder( context, new BelraroRenderersFactory( context, currentProfile ) ).setTrackSelector( new DefaultTrackSelector( context ) ).build();
            model.player = player;
            final PlayerErrorListener errorListener = new PlayerErrorListener( model );
            player.addListener( errorListener );
            this.playerView.setPlayer( model.player );
            // REPEAT_MODE_ALL loops the video until the screen is closed.
            model.player.setRepeatMode( Player.REPEAT_MODE_ALL );
            final Context appContext = ExtApplication.getAppContext();
            final String userAgent = Util.getUserAgent( appContext, ExtApplication.getAppContext().getPackageName() );
            final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory( appContext, userAgent );
            final DefaultLoadErrorHandlingPolicy errorPolicy = new DefaultLoadErrorHandlingPolicy();
            final Uri uri = Uri.parse( path );
            final DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // A progressive source reads the single file at path, parsed as a URI, with the
            // default extractors and load error policy.
            final MediaSource mediaSource = new ProgressiveMediaSource.Factory( dataSourceFactory, extractorsFactory ).setLoadErrorHandlingPolicy( errorPolicy ).setContinueLoadingCheckIntervalBytes( ProgressiveMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES ).createMediaSource( MediaItem.fromUri( uri ) );
            model.player.prepare( mediaSource );
            // A new player starts the hint at the top and gets a new auto-scroll task run every
            // model.delay milliseconds, which the play button and the touch handler call.
            model.position.setValue( 0 );
            model.repeatTask = new RepeatingTask( new ProgressTicker( model ), model.delay );
        }
        synchronized ( this.controllerTimer ) {
            // Schedules the hide task once after its interval, so a resumed screen hides the
            // controller after about 3 s.
            this.controllerTimer.handler.postDelayed( this.controllerTimer.task, this.controllerTimer.interval );
        }
        // Restarts the progress ticks that onStop halted.
        this.progressTimer.runNow();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both timers stop here and start again in onResume; the model's auto-scroll task is left
        // running.
        this.controllerTimer.stop();
        this.progressTimer.stop();
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach(context);
        // The host must implement SurfaceListener; any other context fails attachment with a
        // RuntimeException.
        if ( context instanceof SurfaceListener ) {
            this.listener = (SurfaceListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IPlayVideoListener");
        }
    }

    /**
     * The cast throws ClassCastException unless the activity is a ToolbarActivity.
     */
    @Override
    public void initScreen() {
        ( (ToolbarActivity) this.getActivity() ).configureToolbar( true, false, false );
    }

    /**
     * Always returns true, after the same release-then-close teardown used by the close button.
     */
    @Override
    public boolean handleBackPress() {
        this.viewModel.release();
        this.listener.onCloseVideo();
        return true;
    }

    @Override
    public void onCloseClick() {
        this.viewModel.release();
        this.listener.onCloseVideo();
    }

}

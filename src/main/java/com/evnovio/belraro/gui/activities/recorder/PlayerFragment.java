/*
 * Drives the playback screen for saved recordings. It shows a records list in a bottom sheet, a
 * visualizer, play, share and delete buttons, a carousel of sound profiles, and denoiser and
 * volume sliders. onCreateView finds the views and attaches listeners. onViewCreated then fetches
 * the activity-scoped RecordViewModel and subscribes observer objects to audio routing,
 * profile-store versions, records, elapsed time and player commands. Those observers and the click
 * listeners each receive this fragment and act through its public fields and methods, such as
 * setRecords, updatePlayback and loadProfiles. Choosing a carousel item applies that profile to
 * the player and reveals the sliders, and choosing the same item again clears both.
 */
package com.evnovio.belraro.gui.activities.recorder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.profile.ProfileStore;
import app.profile.Settings;
import app.audio.route.AudioRouter;
import app.audio.volume.VolumeController;
import app.permission.ui.LocalizedActivity;
import app.permission.ui.PermissionFragment;
import app.ui.carousel.CarouselItemFragment;
import app.ui.carousel.CarouselPageTransformer;
import app.ui.carousel.CarouselPagerAdapter;
import app.ui.carousel.ProfileFragment;
import app.recorder.BackClickListener;
import app.recorder.DeleteRecordClickListener;
import app.recorder.PlayPauseClickListener;
import app.recorder.RouteObserver;
import app.recorder.PlayerProfileObserver;
import app.recorder.PlayerSheetToggleListener;
import app.recorder.PlayerStateObserver;
import app.recorder.ProgressObserver;
import app.recorder.RecordItemClickListener;
import app.recorder.RecordViewModel;
import app.recorder.RecordsObserver;
import app.recorder.ShareRecordClickListener;
import app.recorder.VisualizerListener;
import app.recording.RecordsAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.customView.LinearSeekBar;
import com.evnovio.belraro.gui.customView.NSeekBar;
import com.evnovio.belraro.gui.customView.PlayerVisualizer;
import com.evnovio.belraro.models.MicRecord;
import com.evnovio.belraro.models.profile.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the carousel click callback, so each ProfileFragment built in setupCarousel can
 * report taps back to onItemClick.
 */
public class PlayerFragment extends PermissionFragment implements CarouselItemFragment.ItemClickListener {
    public BottomSheetBehavior bottomSheet;
    public RecordsAdapter recordsAdapter;
    public RecordViewModel viewModel;
    public Button playButton;
    public ViewPager profilesCarousel;
    /**
     * Profiles in carousel order, one per page, so onItemClick can map a clicked position straight
     * back to a profile.
     */
    public List<Profile> profiles;
    public PlayerVisualizer visualizer;
    public View volumeControl;
    public View denoiserControl;
    public ListView recordsList;
    /**
     * Set in onAttach from the host context.
     */
    public LocalizedActivity hostActivity;
    public TextView titleView;
    /**
     * Starts empty so that onCreateView can bind an adapter before any records arrive; setRecords
     * replaces this list rather than filling it.
     */
    public List<MicRecord> records = new ArrayList<>();
    /**
     * Carousel position whose profile is applied to the player, or -1 when none is; onItemClick
     * toggles it.
     */
    public int selectedPosition = -1;
    public boolean playing = false;

    /**
     * Rebuilds the profile list from the device profiles plus one default profile picked from the
     * stored age choice, then redraws the carousel with the player's current profile highlighted.
     * It reads viewModel, so it can only run after onViewCreated has assigned it.
     */
    public final void loadProfiles() {
        Profile profile;
        // A missing "SP Chosen Age" entry reads as 0, the same as an explicit 0; 1 picks the
        // middle default and any other value picks the last one.
        int chosenAge = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getInt("SP Chosen Age", 0);
        if (chosenAge == 0) {
            profile = Profile.getDefaultProfile35();
        } else {
            profile = chosenAge == 1 ? Profile.getDefaultProfile35_54() : Profile.getDefaultProfile55();
        }
        List<Profile> profilesForDevice = ProfileStore.instance.getProfilesForDevice(0);
        this.profiles = profilesForDevice;
        ((ArrayList) profilesForDevice).add(profile);
        setupCarousel(this.viewModel.player.getCurrentProfile());
    }

    /**
     * Each creation of the fragment sets the shared volume controller to its maximum, wherever the
     * volume slider was last left.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VolumeController volumeController = VolumeController.instance;
        volumeController.setVolume(volumeController.maxVolume);
    }

    /**
     * Builds one ProfileFragment per profile, passing its index and this fragment as click
     * listener, and gives the alternate image to the page whose profile UUID matches
     * selectedProfile. Passing null leaves every page on the normal image.
     */
    public final void setupCarousel(Profile selectedProfile) {
        this.profilesCarousel.setPageTransformer(false, new CarouselPageTransformer());
        // Keeps up to six pages alive on each side of the current one, so a carousel of up to
        // thirteen pages stays fully loaded while swiping.
        this.profilesCarousel.setOffscreenPageLimit(6);
        ArrayList pages = new ArrayList();
        for (int i = 0; i < this.profiles.size(); i++) {
            pages.add(ProfileFragment.newInstance(i, 0, this.profiles.get(i), this));
        }
        CarouselPagerAdapter carouselPagerAdapter = new CarouselPagerAdapter(getChildFragmentManager(), pages);
        // The highlight is set on the page fragments before the adapter is attached; UUIDs are
        // compared, so a different instance of the same profile still matches.
        for (int i = 0; i < carouselPagerAdapter.getCount(); i++) {
            ((ProfileFragment) carouselPagerAdapter.getItem(i)).showNormalImage();
            if (selectedProfile != null && this.profiles.get(i).getUuid().equals(selectedProfile.getUuid())) {
                ((ProfileFragment) carouselPagerAdapter.getItem(i)).showAlternateImage();
            }
        }
        ViewPager viewPager = this.profilesCarousel;
        if (viewPager != null) {
            viewPager.setAdapter(carouselPagerAdapter);
        }
    }

    /**
     * Resets the play button to its play drawable. When the view model has a current record, it
     * also loads that record into the visualizer and highlights it in the list by UID; with no
     * current record only the button changes.
     */
    public final void updatePlayback() {
        this.playButton.setBackgroundResource(R.drawable.selector_recorder_play);
        MicRecord currentRecord = this.viewModel.getCurrentRecord();
        if (currentRecord != null) {
            this.visualizer.setData(currentRecord);
            RecordsAdapter recordsAdapter = this.recordsAdapter;
            recordsAdapter.selectedUid = currentRecord.getUID();
            // The list redraws so that its rows reflect the new selectedUid.
            recordsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every page is first reset to the normal image; the tap then either selects a new profile or
     * deselects the one already chosen. Example: tapping position 2 while selectedPosition is 2
     * sets it to -1, clears the player's profile and hides both sliders. Tapping 3 afterwards
     * highlights page 3, applies profiles.get(3) and shows the sliders.
     */
    @Override
    public void onItemClick(int position) {
        CarouselPagerAdapter carouselPagerAdapter = (CarouselPagerAdapter) this.profilesCarousel.getAdapter();
        for (int i = 0; i < this.profilesCarousel.getAdapter().getCount(); i++) {
            carouselPagerAdapter.getItem(i).showNormalImage();
        }
        if (this.selectedPosition != position) {
            ((CarouselItemFragment) carouselPagerAdapter.items.get(position)).showAlternateImage();
            RecordViewModel recordViewModel = this.viewModel;
            Profile profile = this.profiles.get(position);
            recordViewModel.player.setProfile(profile);
            this.selectedPosition = position;
            this.denoiserControl.setVisibility(View.VISIBLE);
            this.volumeControl.setVisibility(View.VISIBLE);
            return;
        }
        this.selectedPosition = -1;
        this.viewModel.player.setProfile(null);
        // INVISIBLE rather than GONE, so the hidden controls keep their layout space.
        this.denoiserControl.setVisibility(View.INVISIBLE);
        this.volumeControl.setVisibility(View.INVISIBLE);
    }

    /**
     * Inflates the layout, wires the bottom sheet, sliders and buttons, and binds the records held
     * so far. It does not read viewModel, which onViewCreated assigns afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_play_records, container, false);
        ViewGroup viewGroup = (ViewGroup) inflate.findViewById(R.id.bottom_sheet_records);
        final FloatingActionButton floatingActionButton = (FloatingActionButton) inflate.findViewById(R.id.bottom_sheet_fab);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(viewGroup);
        this.bottomSheet = behavior;
        // The collapsed sheet peeks by the bottom_sheet_height dimension, truncated from float
        // pixels to int.
        behavior.setPeekHeight((int) getResources().getDimension(R.dimen.bottom_sheet_height));
        BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                int arrow = R.drawable.svg_arrow_up;
                // Dragging shows the up-down arrow, expanded shows the down arrow, and every other
                // state shows the up arrow.
                if (newState != BottomSheetBehavior.STATE_DRAGGING) {
                    // The settling state keeps the current arrow
                    if (newState == BottomSheetBehavior.STATE_SETTLING) {
                        return;
                    }
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        arrow = R.drawable.svg_arrow_down;
                    }
                } else {
                    arrow = R.drawable.svg_arrow_up_dawn;
                }
                floatingActionButton.setImageResource(arrow);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        };
        behavior.addBottomSheetCallback(callback);
        floatingActionButton.setOnClickListener(new PlayerSheetToggleListener(this));
        this.profilesCarousel = (ViewPager) inflate.findViewById(R.id.profiles_carousel);
        View denoiserView = inflate.findViewById(R.id.cl_denoiser);
        this.denoiserControl = denoiserView;
        // Hidden until onItemClick selects a profile.
        denoiserView.setVisibility(View.INVISIBLE);
        NSeekBar nSeekBar = (NSeekBar) inflate.findViewById(R.id.recorder_seek_bar_denoiser);
        nSeekBar.setProgress(Settings.instance.getDenoiserLevel());
        // The listener is attached after setProgress above, so restoring the stored level does not
        // write it back.
        nSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Zero clears the denoiser flag, and any other value sets the flag if needed and
            // stores the level. Example: moving from 0 to 4 sets the flag, then stores 4. Moving
            // from 4 to 0 clears the flag and, once denoiserFlag reads false, returns without
            // storing a value.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Settings settings = Settings.instance;
                if (progress == 0 && settings.denoiserFlag) {
                    settings.setDenoiserFlag(false);
                }
                if (progress != 0 && !settings.denoiserFlag) {
                    settings.setDenoiserFlag(true);
                } else if (!settings.denoiserFlag) {
                    return;
                }
                settings.setDenoiserValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        PlayerVisualizer playerVisualizer = (PlayerVisualizer) inflate.findViewById(R.id.player_visualizer);
        this.visualizer = playerVisualizer;
        playerVisualizer.setProgressListener(new VisualizerListener(this));
        this.playButton = (Button) inflate.findViewById(R.id.btn_play_record);
        this.playButton.setOnClickListener(new PlayPauseClickListener(this));
        ((Button) inflate.findViewById(R.id.btn_link)).setOnClickListener(new ShareRecordClickListener(this));
        ((Button) inflate.findViewById(R.id.btn_delete_record)).setOnClickListener(new DeleteRecordClickListener(this));
        View volumeView = inflate.findViewById(R.id.cl_volume_control);
        this.volumeControl = volumeView;
        // Hidden along with the denoiser control until a profile is selected.
        volumeView.setVisibility(View.INVISIBLE);
        LinearSeekBar linearSeekBar = (LinearSeekBar) inflate.findViewById(R.id.sb_volume_control);
        linearSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VolumeController volumeController = VolumeController.instance;
                // Scales maxVolume by the slider position in hundredths with integer division; for
                // example, maxVolume 15 at progress 50 gives 750 / 100 = 7.
                volumeController.setVolume((volumeController.maxVolume * progress) / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.recordsList = (ListView) inflate.findViewById(R.id.list_v_records);
        // Binds whatever list is held: the empty initial list on first creation, or the last list
        // passed to setRecords when the view is recreated.
        setRecords(this.records);
        return inflate;
    }

    @Override
    public void onViewDestroyed() {
        // The view model is scoped to the activity, so its player outlives this view and keeps
        // whatever state is left here.
        RecordViewModel recordViewModel = this.viewModel;
        // Playback is paused and the profile dropped each time before super.onViewDestroyed runs.
        recordViewModel.player.pause();
        recordViewModel.player.setProfile(null);
        super.onViewDestroyed();
    }

    /**
     * Takes the view model from the activity, so other fragments of the same activity share it. It
     * registers the observers with the view lifecycle owner, which removes them when this view is
     * destroyed; a new view registers them again.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        this.viewModel = new ViewModelProvider(activity).get(RecordViewModel.class);
        AudioRouter.instance.routeLive.observe(getViewLifecycleOwner(), new RouteObserver(this));
        ProfileStore.instance.version.observe(getViewLifecycleOwner(), new PlayerProfileObserver(this));
        this.viewModel.records.observe(getViewLifecycleOwner(), new RecordsObserver(this));
        this.viewModel.elapsedTime.observe(getViewLifecycleOwner(), new ProgressObserver(this));
        this.viewModel.commandEvents.observe(getViewLifecycleOwner(), new PlayerStateObserver(this));
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        this.titleView = textView;
        // Without a current record the title stays empty, as updatePlayback below tolerates null.
        if (this.viewModel.getCurrentRecord() != null) textView.setText(this.viewModel.getCurrentRecord().getTitle());
        view.findViewById(R.id.iv_close).setOnClickListener(new BackClickListener(this));
        // Runs after onCreateView has created the button, visualizer and records adapter that
        // updatePlayback touches.
        updatePlayback();
    }

    /**
     * The host must be a LocalizedActivity; any other context makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostActivity = (LocalizedActivity) context;
    }

    /**
     * Swaps in a new list with a new adapter instead of updating the old one, and reattaches the
     * item listener. recordsList must already exist, so this works only after onCreateView.
     */
    public final void setRecords(List<MicRecord> micRecords) {
        this.records = micRecords;
        this.recordsAdapter = new RecordsAdapter(getContext(), micRecords);
        this.recordsList.setAdapter(this.recordsAdapter);
        this.recordsList.setOnItemClickListener(new RecordItemClickListener(this));
        this.recordsAdapter.notifyDataSetChanged();
    }
}

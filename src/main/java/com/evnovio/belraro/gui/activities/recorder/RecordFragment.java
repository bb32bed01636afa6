/*
 * Drives the recording screen: a live visualizer and timer, a start/stop toggle, save and marker
 * buttons, a switch between the 15- and 90-minute modes, and a bottom sheet listing records. The
 * activity-scoped RecorderViewModel holds the recorder, the useBufferMode choice and an integer
 * recording state. onResume and onPermissionGranted read that state and pass it to the update
 * methods that set each control. State 0 disables saving and the marker and resets the display,
 * state 1 forces buffer mode, and states 2 and 3 force file mode; only state 2 enables the marker.
 * Observers created in onCreate report back through this fragment's public members.
 */
package com.evnovio.belraro.gui.activities.recorder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.permission.ui.LocalizedActivity;
import app.permission.ui.PermissionFragment;
import app.recorder.CommandObserver;
import app.recorder.MarkerClickListener;
import app.recorder.RecordItemClickListener2;
import app.recorder.RecordSheetToggleListener;
import app.recorder.RecordTimeObserver;
import app.recorder.Mins15ClickListener;
import app.recorder.RecordToggleListener;
import app.recorder.Mins90ClickListener;
import app.recorder.RecorderViewModel;
import app.recorder.RecordsObserver2;
import app.recorder.SaveRecordClickListener;
import app.recording.RecordsAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.customView.RecorderVisualizer;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.MicRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecordFragment extends PermissionFragment {
    public RecorderVisualizer visualizer;
    public BottomSheetBehavior<ViewGroup> bottomSheet;
    public TextView timerView;
    public TextView switchDescription;
    public RecorderViewModel viewModel;
    public RecordsAdapter recordsAdapter;
    public ToggleButton toggle;
    public Button saveButton;
    public View markerButton;
    public ListView recordsList;
    public TextView mins15View;
    public TextView mins90View;
    /**
     * Tinted white in onCreate and used as the background of whichever duration label is selected.
     */
    public Drawable selectedBackground;
    /**
     * Text colours for the duration labels, used by updateDurationSwitch: selected, ordinary and
     * dimmed.
     */
    public int selectedColor;
    public int unselectedColor;
    public int dimmedColor;
    public LocalizedActivity hostActivity;
    /**
     * Chooses what onPermissionGranted toggles: 0 toggles buffer recording, and 1 toggles the
     * recording that useBufferMode picks; other values do nothing.
     */
    public int recordingMode;
    /**
     * The adapter created in onCreateView wraps this same list.
     */
    public List<MicRecord> records = new ArrayList<>();

    /**
     * Observers are bound to the fragment's own lifecycle here, not the view's, so they stay
     * registered across view recreations until the fragment itself is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = ExtApplication.getAppContext();
        Drawable drawable = context.getDrawable(R.drawable.background_around_r8_fill);
        this.selectedBackground = drawable;
        drawable.setTint(ExtApplication.getColor2(R.color.white));
        this.selectedColor = ExtApplication.getColor2(R.color.thunderstorm);
        this.unselectedColor = ExtApplication.getColor2(R.color.white);
        this.dimmedColor = ExtApplication.getColor2(R.color.white_a88);
        FragmentActivity activity = requireActivity();
        RecorderViewModel recorderViewModel = new ViewModelProvider(activity).get(RecorderViewModel.class);
        this.viewModel = recorderViewModel;
        recorderViewModel.recordingSnapshot.observe(this, new RecordTimeObserver(this));
        this.viewModel.records.observe(this, new RecordsObserver2(this));
        this.viewModel.commandEvents.observe(this, new CommandObserver(this));
    }

    /**
     * Unlike the player screen, the adapter wraps the records field directly. The marker starts
     * enabled until onResume applies the recording state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_recording, container, false);
        this.visualizer = (RecorderVisualizer) inflate.findViewById(R.id.recorder_visualizer);
        this.timerView = (TextView) inflate.findViewById(R.id.recorder_timer);
        final FloatingActionButton floatingActionButton = (FloatingActionButton) inflate.findViewById(R.id.bottom_sheet_fab);
        floatingActionButton.setOnClickListener(new RecordSheetToggleListener(this));
        BottomSheetBehavior<ViewGroup> behavior = BottomSheetBehavior.from((ViewGroup) inflate.findViewById(R.id.recorder_bottom_sheet));
        this.bottomSheet = behavior;
        behavior.setPeekHeight((int) getResources().getDimension(R.dimen.bottom_sheet_height));
        BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                int arrow = R.drawable.svg_arrow_up;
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
        this.recordsAdapter = new RecordsAdapter(getContext(), this.records);
        this.recordsList = (ListView) inflate.findViewById(R.id.list_v_records);
        this.recordsList.setAdapter(this.recordsAdapter);
        this.recordsList.setOnItemClickListener(new RecordItemClickListener2(this));
        TextView mins15Label = (TextView) inflate.findViewById(R.id.tv_15_min);
        this.mins15View = mins15Label;
        TextView mins90Label = (TextView) inflate.findViewById(R.id.tv_90_min);
        this.mins90View = mins90Label;
        mins15Label.setOnClickListener(new Mins15ClickListener(this));
        mins90Label.setOnClickListener(new Mins90ClickListener(this));
        this.switchDescription = (TextView) inflate.findViewById(R.id.tv_switch_description);
        this.saveButton = (Button) inflate.findViewById(R.id.btn_recorder_save);
        this.saveButton.setOnClickListener(new SaveRecordClickListener(this));
        this.toggle = (ToggleButton) inflate.findViewById(R.id.btn_recorder_start_90);
        this.toggle.setOnCheckedChangeListener(new RecordToggleListener(this));
        View markerView = inflate.findViewById(R.id.btn_recorder_marker);
        this.markerButton = markerView;
        markerView.setEnabled(true);
        this.markerButton.setOnClickListener(new MarkerClickListener(this));
        return inflate;
    }

    /**
     * Shown by onPermissionGranted when a mode 1 toggle reports result -1; the dialog has only a
     * title and a message, with no buttons.
     */
    public final void showNoSpaceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = ExtApplication.getAppContext().getString(R.string.lack_of_space);
        builder.setMessage(message);
        String title = getString(R.string.ad_title_warning_bold);
        builder.setTitle(title);
        builder.create().show();
    }

    /**
     * Restores the display from the recorder rather than from saved view state: the timer from its
     * progress, the visualizer from recent amplitudes, then every control from the current
     * recording state.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.timerView.setText(formatTime(this.viewModel.belraroRecorder.getProgress()));
        byte[] headRegistry = this.viewModel.belraroRecorder.getRecentAmplitudes();
        // Each stored sample takes the first of four bytes; the rest stay zero
        byte[] expanded = new byte[headRegistry.length * 4];
        for (int i = 0; i < headRegistry.length; i++) {
            // Example: samples {7, 9} become {7,0,0,0, 9,0,0,0}.
            int offset = i * 4;
            expanded[offset] = headRegistry[i];
            for (int j = 1; j < 4; j++) {
                expanded[offset + j] = 0;
            }
        }
        this.visualizer.setInitialData(expanded);
        int recordingState = this.viewModel.getRecordingState();
        // In state 0 this replaces the amplitudes just loaded with a single zero sample and sets
        // the timer back to 00:00:0.
        applyDurationMode(recordingState);
        updateToggleState(recordingState);
        updateMarkerState(recordingState);
        updateSaveState(recordingState);
    }

    @Override
    public void onPermissionDenied(String permission) {
    }

    /**
     * Performs the toggle that recordingMode asks for once permission is given, reports any
     * failure, then updates every control from the returned state. In mode 0 a result of -1 shows
     * a toast, and the duration switch shows buffer only when the new state is 1.
     */
    @Override
    public void onPermissionGranted(String permission) {
        if (this.recordingMode == 0) {
            RecorderViewModel.ToggleResult bufferResult = this.viewModel.toggleBufferRecording();
            if (bufferResult.result == -1) {
                Toast.makeText(getActivity(), getString(R.string.text_recording_to_buffer_failed), Toast.LENGTH_SHORT).show();
            }
            updateDurationSwitch(bufferResult.state == 1);
            updateToggleState(bufferResult.state);
            updateMarkerState(bufferResult.state);
            updateSaveState(bufferResult.state);
        }
        if (this.recordingMode == 1) {
            RecorderViewModel recorderViewModel = this.viewModel;
            // Mode 1 follows the current duration choice, toggling buffer or file recording.
            RecorderViewModel.ToggleResult toggleResult = recorderViewModel.useBufferMode ? recorderViewModel.toggleBufferRecording() : recorderViewModel.toggleFileRecording();
            if (toggleResult.result == -1) {
                showNoSpaceDialog();
            }
            if (toggleResult.result == -2) {
                Toast.makeText(getActivity(), getString(R.string.text_recording_to_file_failed), Toast.LENGTH_SHORT).show();
            }
            updateToggleState(toggleResult.state);
            // Unlike mode 0, this path calls applyDurationMode, so the new state also fixes
            // useBufferMode or, at state 0, resets the visualizer.
            applyDurationMode(toggleResult.state);
            updateMarkerState(toggleResult.state);
            updateSaveState(toggleResult.state);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a LocalizedActivity, or the cast throws ClassCastException.
        this.hostActivity = (LocalizedActivity) context;
    }

    /**
     * Formats milliseconds as minutes, seconds and tenths. Example: 125340 ms gives 125 s, 2 min
     * and (125340 - 125000) / 100 = 3 tenths, so "02:05:3". Minutes are not wrapped into hours, so
     * 95 minutes prints as 95.
     */
    public final String formatTime(long timeMillis) {
        long seconds = timeMillis / 1000;
        long minutes = seconds / 60;
        long tenths = (timeMillis - (seconds * 1000)) / 100;
        return String.format(Locale.getDefault(), "%02d:%02d:%d", minutes, seconds - (60 * minutes), tenths);
    }

    /**
     * Flips between buffer and file mode, and is ignored in states 2 and 3. In state 1 the flip is
     * undone at once, because applyDurationMode sets useBufferMode back to true; only in state 0
     * does the new choice stick and redraw the switch.
     */
    public final void toggleDuration() {
        int recordingState = this.viewModel.getRecordingState();
        if (recordingState == 2 || recordingState == 3) {
            return;
        }
        RecorderViewModel recorderViewModel = this.viewModel;
        recorderViewModel.useBufferMode = !recorderViewModel.useBufferMode;
        applyDurationMode(recordingState);
    }

    /**
     * Clears the visualizer, adds one zero sample and sets the timer to "00:00:0".
     */
    public final void resetVisualizer() {
        this.visualizer.setInitialData(new byte[0]);
        this.visualizer.addSample((byte) 0);
        this.timerView.setText(formatTime(0L));
    }

    /**
     * The marker is usable only in state 2.
     */
    public final void updateMarkerState(int state) {
        this.markerButton.setEnabled(state == 2);
    }

    /**
     * The toggle shows checked in states 1 and 2 and unchecked in 0, 3 and any other state.
     */
    public final void updateToggleState(int state) {
        boolean isChecked = this.toggle.isChecked();
        boolean checked = state == 2 || state == 1;
        // Only a real change calls setChecked, which fires RecordToggleListener; a new tag object
        // is attached first, so each programmatic change carries its own tag.
        if (isChecked != checked) {
            this.toggle.setTag(new Object());
            this.toggle.setChecked(checked);
        }
    }

    /**
     * Saving is enabled in every state except 0.
     */
    public final void updateSaveState(int state) {
        this.saveButton.setEnabled(state != 0);
    }

    /**
     * State 1 forces buffer mode, and states 2 and 3 force file mode. State 0 keeps the user's
     * choice and resets the display, and any other value changes nothing.
     */
    public final void applyDurationMode(int state) {
        if (state == 0) {
            updateDurationSwitch(this.viewModel.useBufferMode);
            resetVisualizer();
        } else if (state != 1) {
            if (state == 2 || state == 3) {
                this.viewModel.useBufferMode = false;
                updateDurationSwitch(false);
            }
        } else {
            this.viewModel.useBufferMode = true;
            updateDurationSwitch(true);
        }
    }

    /**
     * The argument, not useBufferMode, picks the highlight. The chosen label gets the rounded
     * background and the selected colour. The other label is dimmed while a recording in the
     * chosen mode runs, and otherwise plain white. Example: buffer true in state 1 highlights the
     * 15-minute label and dims the 90-minute one, while in state 0 the 90-minute label stays
     * white.
     */
    public final void updateDurationSwitch(boolean buffer) {
        boolean fileRecording = this.viewModel.getRecordingState() == 2 || this.viewModel.getRecordingState() == 3;
        boolean bufferRecording = this.viewModel.getRecordingState() == 1;
        this.mins15View.setBackground(buffer ? this.selectedBackground : null);
        this.mins90View.setBackground(!buffer ? this.selectedBackground : null);
        this.mins15View.setTextColor(buffer ? this.selectedColor : fileRecording ? this.dimmedColor : this.unselectedColor);
        this.mins90View.setTextColor(!buffer ? this.selectedColor : bufferRecording ? this.dimmedColor : this.unselectedColor);
        this.switchDescription.setText(getString(buffer ? R.string.switch_15_minutes_description : R.string.switch_90_minutes_description));
    }
}

/*
 * Tests the record tab, the recorder screen and the record player under Robolectric, on the
 * DeviceDecoder and DeviceAudio shadows, so saved records can be decoded and played with real-time
 * output. The recorder, the player and the decoder work on their own threads, so tests wait in
 * real time with run() and await(), which take turns sleeping and idling the main looper.
 * MediaManager and its records repository outlive each test's application. save() records straight
 * through the shared recorder and waits for the repository; cleanUp() deletes every record,
 * releases the media resources and clears the subscription. Most tests reach the player by
 * clicking the newest row of the records list.
 */
package app.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioPort;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.audio.route.AudioRouter;
import app.billing.SubscriptionState;
import app.hearing.DeviceAudio;
import app.player.impl.RecordPlayer;
import app.recording.RecordFileReader;
import app.recording.RecordsRepository;

import com.evnovio.belraro.Launcher;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.recorder.PlayerFragment;
import com.evnovio.belraro.gui.activities.recorder.RecordFragment;
import com.evnovio.belraro.gui.activities.recorder.RecorderActivity;
import com.evnovio.belraro.gui.activities.subscriptions.SubscriptionsActivity;
import com.evnovio.belraro.models.MicRecord;
import com.evnovio.belraro.models.billing.Subscription;
import com.evnovio.belraro.ndk.MediaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceDecoder.class, DeviceAudio.class})
public class RecorderTest {

    static RecordsRepository repository() {
        // Cast to the concrete repository to reach its records list, which keeps the newest record
        // first.
        return (RecordsRepository) MediaManager.INSTANCE.getRecordsRepository();
    }

    @Before
    public void device() {
        // The AAC decoder is registered, and recording allowed, before each test starts any
        // screen.
        DeviceDecoder.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The recorder and its records outlive a test's application: delete what the test saved. */
    @After
    public void cleanUp() {
        // Deletes through a copy, since deleteRecord removes from the very list being walked.
        for (MicRecord record : new ArrayList<>(repository().records)) repository().deleteRecord(record);
        MediaManager.INSTANCE.releaseResources();
        // A new Subscription replaces any paid one saved by subscribe(), so the next test starts
        // unsubscribed unless it subscribes.
        SubscriptionState.INSTANCE.saveSubscription(new Subscription());
        idle();
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms, so delayed tasks due within that span run
        // too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets ms of real time pass (the recorder and the decoder run on their own threads). */
    static void run(long ms) throws Exception {
        // Each 20 ms of real sleep is followed by 100 ms of looper time, so main-thread timers run
        // about five times faster than real time while worker threads keep real time; run(1200)
        // idles the looper about 60 times.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; idle()) Thread.sleep(20);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // At most 250 rounds of run(20), some 5 s of real time, pass before the final check fails
        // the test.
        for (int i = 0; i < 250 && !condition.call(); i++) run(20);
        assertTrue(condition.call());
    }

    static void subscribe() {
        Subscription paid = new Subscription();
        paid.setState(Subscription.OK);
        // Only the state and an expiry one day (86,400,000 ms) ahead are set.
        paid.setExpireTime(System.currentTimeMillis() + 86_400_000L);
        SubscriptionState.INSTANCE.saveSubscription(paid);
        idle();
    }

    static <T extends Fragment> T shown(FragmentActivity activity, int host) {
        // The host is a navigation host fragment, and its primary navigation child is the
        // destination on screen; the cast is unchecked, so a wrong T fails only where the result
        // is used.
        return (T) activity.getSupportFragmentManager().findFragmentById(host).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static FragmentActivity recordTab() throws Exception {
        FragmentActivity main = (FragmentActivity) Launcher.startToMain();
        main.findViewById(R.id.recordFragment).performClick();
        idle();
        return main;
    }

    /** Records about ms to a file through the app's recorder and saves it as name. */
    static MicRecord save(String name, long ms) throws Exception {
        // Asserted true, so a test stops here if the recorder does not start writing to a file.
        assertTrue(MediaManager.INSTANCE.getBelraroRecorder().routeRecordToFile());
        run(ms);
        MediaManager.INSTANCE.getBelraroRecorder().saveRecord(name);
        // Saving finishes off the main thread, so the new record is awaited at index 0 under its
        // name, since records are kept newest first.
        await(() -> !repository().records.isEmpty() && repository().records.get(0).getTitle().equals(name));
        return repository().records.get(0);
    }

    static PlayerFragment openPlayer(FragmentActivity main, int host) {
        ListView list = main.findViewById(R.id.list_v_records);
        // Row 0 is the newest record; clicking it opens the player in the same host.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        return shown(main, host);
    }

    @Test
    public void recordTabRecordsWithAMarkerAndSavesUnderANameThatTheListShowsWithItsLength() throws Exception {
        subscribe();
        FragmentActivity main = recordTab();
        RecordFragment recorder = shown(main, R.id.nav_host_fragment);
        recorder.toggle.performClick();
        run(1200);
        // State 2 is the plain recording the tab starts with; the fifteen-minute test sees 1
        // instead.
        assertEquals(2, recorder.viewModel.getRecordingState());
        assertNotEquals("00:00:0", recorder.timerView.getText().toString());
        recorder.markerButton.performClick();
        run(300);
        assertTrue(recorder.visualizer.samples.contains((byte) -1));

        recorder.saveButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_text);
        // With the repository emptied by cleanUp(), the suggested name is the hint with the suffix
        // _1.
        assertEquals(main.getString(R.string.hint_record_name) + "_1", name.getHint().toString());
        name.setText("Talk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save runs in the background, so the success toast is awaited.
        await(() -> main.getString(R.string.text_save_success).equals(ShadowToast.getTextOfLatestToast()));

        MicRecord record = repository().records.get(0);
        assertEquals(new File(RecordsRepository.getRecordsDirectory(), "Talk.aac").getPath(), record.getPath());
        // Only a lower bound is checked: about 1200 ms were recorded, and real timing decides how
        // much was kept.
        assertTrue(record.getLength() >= 1000);
        assertTrue(new String(record.getAmplitudes(), StandardCharsets.ISO_8859_1).contains("\u00ff"));
        View row = ((ListView) main.findViewById(R.id.list_v_records)).getChildAt(0);
        assertEquals("Talk", ((TextView) row.findViewById(R.id.record_title)).getText().toString());
        // The row shows the length as minutes and seconds, so 1180 ms gives "00:01"; this format
        // holds only for records under a minute.
        assertEquals(String.format("00:%02d", record.getLength() / 1000),
                ((TextView) row.findViewById(R.id.record_description)).getText().toString());
        // After saving, the recorder is idle again, with the toggle off and nothing to save.
        assertEquals(0, recorder.viewModel.getRecordingState());
        assertFalse(recorder.toggle.isChecked());
        assertFalse(recorder.saveButton.isEnabled());
    }

    @Test
    public void fifteenMinuteSwitchRecordsToTheBufferWithoutMarkersUntilToggledOff() throws Exception {
        subscribe();
        FragmentActivity main = recordTab();
        RecordFragment recorder = shown(main, R.id.nav_host_fragment);
        main.findViewById(R.id.tv_15_min).performClick();
        // The fifteen-minute switch shows its own description; recording then reaches state 1,
        // with the marker disabled and save already enabled.
        assertEquals(main.getString(R.string.switch_15_minutes_description), recorder.switchDescription.getText().toString());
        recorder.toggle.performClick();
        run(700);
        assertEquals(1, recorder.viewModel.getRecordingState());
        assertFalse(recorder.markerButton.isEnabled());
        assertTrue(recorder.saveButton.isEnabled());
        recorder.toggle.performClick();
        idle();
        assertEquals(0, recorder.viewModel.getRecordingState());
        // Turning it off resets the timer to "00:00:0".
        assertEquals("00:00:0", recorder.timerView.getText().toString());
    }

    @Test
    public void recordingWithoutSubscriptionOpensThePurchaseOffer() throws Exception {
        // No subscribe() here, so with no active subscription the toggle starts the purchase
        // screen and recording never begins.
        FragmentActivity main = recordTab();
        RecordFragment recorder = shown(main, R.id.nav_host_fragment);
        recorder.toggle.performClick();
        idle();
        assertEquals(SubscriptionsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(recorder.toggle.isChecked());
        assertEquals(0, recorder.viewModel.getRecordingState());
    }

    @Test
    public void recorderActivityHostsTheRecorderAndOpensItsPlayerAndBack() throws Exception {
        // The main screen is started before save() uses the shared recorder; no tab needs to be
        // open.
        Launcher.startToMain();
        save("Memo", 800);
        // RecorderActivity is built on its own and hosts the recorder in container_fragment.
        FragmentActivity host = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        idle();
        assertTrue(shown(host, R.id.container_fragment) instanceof RecordFragment);
        PlayerFragment player = openPlayer(host, R.id.container_fragment);
        assertEquals("Memo", player.titleView.getText().toString());
        // The close icon leaves the player for the recorder again.
        host.findViewById(R.id.iv_close).performClick();
        idle();
        assertTrue(shown(host, R.id.container_fragment) instanceof RecordFragment);
    }

    @Test
    public void playerPlaysTheRecordThroughTheChosenProfileToItsEnd() throws Exception {
        FragmentActivity main = recordTab();
        MicRecord record = save("Talk", 1000);
        PlayerFragment player = openPlayer(main, R.id.nav_host_fragment);
        List<Integer> events = new ArrayList<>();
        // observeForever keeps every event and position in order, with no lifecycle owner needed.
        player.viewModel.commandEvents.observeForever(events::add);
        List<Long> positions = new ArrayList<>();
        player.viewModel.elapsedTime.observeForever(positions::add);

        // Clicking the first profile image turns on processing with that profile and shows the
        // volume control.
        player.profilesCarousel.findViewById(R.id.iv_profile_image).performClick();
        assertEquals(View.VISIBLE, player.volumeControl.getVisibility());
        RecordPlayer engine = (RecordPlayer) player.viewModel.player;
        assertTrue(engine.optionsBuilder.enabled);
        assertEquals(player.profiles.get(0), engine.getCurrentProfile());
        main.findViewById(R.id.btn_play_record).performClick();
        // Playback runs on its own thread, so the test waits for command 8, then checks that 5
        // came before it.
        await(() -> events.contains(8));

        assertTrue(events.indexOf(5) < events.indexOf(8));
        long last = positions.stream().max(Long::compare).get();
        // The last position reported must fall within 250 ms of the record's length, meaning
        // playback ran to the end.
        assertTrue(last + " of " + record.getLength(), Math.abs(last - record.getLength()) < 250);
        // the profile's options processed each 256-sample chunk into 512 stereo samples
        assertEquals(512, DeviceAudio.lastBlock.length);
        assertEquals(44100, engine.optionsBuilder.format.sampleRate);
    }

    @Test
    public void shareSendsTheRecordAsAContentUriOfTheAppsProvider() throws Exception {
        FragmentActivity main = recordTab();
        save("Talk", 800);
        openPlayer(main, R.id.nav_host_fragment);
        main.findViewById(R.id.btn_link).performClick();
        // Share starts an ACTION_SEND carrying the record as a content Uri under the app's
        // provider authority, named after the file.
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.evnovio.belraro.provider", uri.getAuthority());
        assertEquals("Talk.aac", uri.getLastPathSegment());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndGoesBackToTheRecorder() throws Exception {
        FragmentActivity main = recordTab();
        MicRecord record = save("Talk", 800);
        openPlayer(main, R.id.nav_host_fragment);
        main.findViewById(R.id.btn_delete_record).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog deletes the file and the entry, returns to the recorder and
        // empties the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(record.getPath()).exists());
        assertTrue(repository().records.isEmpty());
        assertTrue(shown(main, R.id.nav_host_fragment) instanceof RecordFragment);
        assertEquals(0, ((ListView) main.findViewById(R.id.list_v_records)).getAdapter().getCount());
    }

    @Test
    public void onlyTwoShortRecordsAreKeptAndTheOldestMakesWayWithItsUid() throws Exception {
        Launcher.startToMain();
        // Only the two newest records are kept: saving C deletes A's file, and C takes the uid
        // Record_short_1 that A gave up, while B keeps Record_short_2.
        MicRecord first = save("A", 800);
        MicRecord second = save("B", 800);
        MicRecord third = save("C", 800);
        assertEquals(List.of(third, second), repository().records);
        assertFalse(new File(first.getPath()).exists());
        assertEquals("Record_short_1", first.getUID());
        assertEquals("Record_short_2", second.getUID());
        assertEquals("Record_short_1", third.getUID());
    }

    @Test
    public void theTrailerIsReadBackFromTheFolderAndFilesWithoutOneAreSkipped() throws Exception {
        Launcher.startToMain();
        MicRecord saved = save("Talk", 800);
        // RecordFileReader rebuilds the record from the trailer in its file, and the result must
        // match what was saved.
        MicRecord read = new RecordFileReader(saved.getPath()).getRecord();
        assertEquals(saved.getUID(), read.getUID());
        assertEquals(saved.getLength(), read.getLength());
        assertEquals(new String(saved.getAmplitudes()), new String(read.getAmplitudes()));

        // where external storage is not mounted, the temporary record shares the records folder
        assertEquals(RecordsRepository.getRecordsDirectory(), new File(repository().getTempRecordPath()).getParent());
        // A new repository loads the folder asynchronously; its list is awaited and holds only the
        // saved record.
        RecordsRepository reloaded = new RecordsRepository();
        await(() -> reloaded.liveRecords.getValue() != null);
        assertEquals(1, reloaded.liveRecords.getValue().size());
        assertEquals("Talk", reloaded.liveRecords.getValue().get(0).getTitle());
    }

    @Test
    public void draggingTheWaveformSeeksAndHoldsBackPositionsOfTheOldPlace() throws Exception {
        FragmentActivity main = recordTab();
        save("Talk", 3000);
        PlayerFragment player = openPlayer(main, R.id.nav_host_fragment);
        // Gives the player time to open the record before positions are collected.
        run(300);
        List<Long> positions = new ArrayList<>();
        player.viewModel.elapsedTime.observeForever(positions::add);
        // observeForever hands over the current value at once, so that value is dropped and only
        // later positions count.
        positions.clear();
        // Reset so the count covers only frames decoded after the seek.
        DeviceDecoder.decoded = 0;
        View waveform = main.findViewById(R.id.player_visualizer);
        touch(waveform, MotionEvent.ACTION_DOWN, 200);
        // Dragging 80 px to the left moves the timeline 80 pixels of 25 ms forward, to about 2000
        // ms; while the finger is down, the view model reports seeking.
        touch(waveform, MotionEvent.ACTION_MOVE, 120);
        assertTrue(player.viewModel.seeking);

        main.findViewById(R.id.btn_play_record).performClick();
        await(() -> positions.contains(0L));
        // Apart from 0, every position must be at or past 1950 ms, 50 ms short of the seek target,
        // so none may come from the place playback had reached before the drag.
        assertTrue(positions.toString(), positions.stream().allMatch(p -> p == 0 || p >= 1950));
        // about 3000 ms of 1024-sample frames at 44.1 kHz are 130; from 2000 ms on, about 43 are left
        assertTrue("decoded " + DeviceDecoder.decoded, DeviceDecoder.decoded < 65);
    }

    static void touch(View view, int action, float x) {
        // Every event uses down time 0 and y = 10, so only x and the action change; the looper is
        // then idled so the view's handling completes.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
        idle();
    }

    @Test
    public void recordingStartsAfterHeadphonesArePluggedInAndOutAgain() throws Exception {
        subscribe();
        FragmentActivity main = recordTab();
        RecordFragment recorder = shown(main, R.id.nav_host_fragment);
        // the headphones come and go: no output and no input device is left
        AudioDeviceInfo headphones = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build();
        ReflectionHelpers.setField(ReflectionHelpers.getField(headphones, "mPort"), "mRole", AudioPort.ROLE_SINK);
        ShadowAudioManager audio = shadowOf(AudioRouter.instance.audioManager);
        audio.addOutputDevice(headphones, true);
        idle();
        audio.removeOutputDevice(headphones, true);
        idle();
        // After the device leaves, the router's route reads 0, yet recording must still start and
        // reach state 2.
        assertEquals(0, AudioRouter.instance.getRoute());

        recorder.toggle.performClick();
        run(700);
        assertEquals(2, recorder.viewModel.getRecordingState());
        MediaManager.INSTANCE.getBelraroRecorder().stopRecorder();
        idle();
    }

    @Test
    public void playerScreenRecreatedWhileThePlayerHoldsNoRecordComesUp() throws Exception {
        Launcher.startToMain();
        save("Memo", 800);
        ActivityController<RecorderActivity> host = Robolectric.buildActivity(RecorderActivity.class).setup();
        idle();
        openPlayer(host.get(), R.id.container_fragment);
        // as when the system brings the screen back in a new process: the player holds no record yet
        MediaManager.INSTANCE.getBelraroPlayer().setRecord(null);
        host.recreate();   // the restored PlayerFragment's view is created again (it used to throw here)
        idle();
        // With no record in the player, the recreated screen comes up on the recorder.
        assertTrue(shown(host.get(), R.id.container_fragment) instanceof RecordFragment);
    }

    @Test
    public void draggingTheWaveformAfterPlaybackMovesOnFromThePlayedPlace() throws Exception {
        FragmentActivity main = recordTab();
        save("Talk", 4000);
        PlayerFragment player = openPlayer(main, R.id.nav_host_fragment);
        List<Long> positions = new ArrayList<>();
        player.viewModel.elapsedTime.observeForever(positions::add);
        main.findViewById(R.id.btn_play_record).performClick();
        // Waits until at least 1500 ms have played before pausing.
        await(() -> positions.stream().anyMatch(p -> p >= 1500));
        main.findViewById(R.id.btn_play_record).performClick(); // pause
        run(300);
        int shown = player.visualizer.timeline.position; // pixels of 25 ms
        // 1500 ms at 25 ms a pixel is 60 px, so the timeline must show at least that far.
        assertTrue(shown + " px", shown >= 60);

        View waveform = main.findViewById(R.id.player_visualizer);
        touch(waveform, MotionEvent.ACTION_DOWN, 200);
        touch(waveform, MotionEvent.ACTION_MOVE, 160);
        // 40 px (1000 ms) on from the place shown, not from the start of the record
        assertEquals(shown + 40, player.visualizer.timeline.position);
    }
}

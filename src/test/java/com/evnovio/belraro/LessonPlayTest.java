/*
 * Drives the lessons screens through the app. Each test starts at the main screen, opens
 * LessonsActivity from its lessons item, and keeps the controller in the static screen so @After
 * can destroy it. ContentServerStandIn serves packs from a class-wide folder, and tone() supplies
 * a decodable WAV so ExoPlayer really feeds samples to the DSP. State is read through the
 * activity's PlayerViewModel. Days are set up by writing rows directly through LessonDayDaoImpl's
 * update adapter.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.content.SharedPreferences;
import android.media.AudioPort;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.audio.belraro.BelraroAudioProcessor;
import app.lesson.LessonDay;
import app.lesson.LessonDayDaoImpl;
import app.lessons.details.ChooseProfileVideoFragment;
import app.lessons.details.PlaySoundsFragment;
import app.lessons.details.RecordVideoFragment;
import app.lessons.pages.DayDownloadFragment;
import app.lessons.pages.DayPageFragment;
import app.player.PlayerViewModel;
import app.profile.ProfileStore;
import app.profile.Settings;

import com.evnovio.belraro.dataBase.DataBaseApp;
import com.evnovio.belraro.gui.activities.lessons.LessonsActivity;
import com.evnovio.belraro.gui.activities.lessons.TestSoundActivity;
import com.evnovio.belraro.models.profile.Profile;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.audio.DefaultAudioSink;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import contentserver.ContentServerStandIn;

/** From the main screen's lessons item: a day is fetched, a profile picked and the day's steps play through the DSP. */
@RunWith(RobolectricTestRunner.class)
public class LessonPlayTest {

    /**
     * Shared by every test in the class; the server is started on its root once.
     */
    @ClassRule
    public static TemporaryFolder server = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServerStandIn.start(server.getRoot());
    }

    /** One second of a 16-bit mono tone as a WAV file: the host decodes no MP3, ExoPlayer knows PCM by its content. */
    static byte[] tone() {
        // 44 header bytes plus 44100 samples of 2 bytes (88200). The RIFF size is 36 plus the data
        // size, the byte rate 88200 is 44100 times 2, block align is 2, and samples are 16-bit.
        ByteBuffer wav = ByteBuffer.allocate(44 + 88200).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 88200).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(88200);
        // A sine of amplitude 8000 with a period of 20π, about 63 samples, so the clip is never
        // silent.
        for (int i = 0; i < 44100; i++) wav.putShort((short) (8000 * Math.sin(i / 10.0)));
        return wav.array();
    }

    /** lesson1.zip (days 1 to 3) with the first steps' sounds and pictures. */
    static void packLesson1() throws Exception {
        File zip = new File(server.getRoot(), "source/course/lesson1.zip");
        zip.getParentFile().mkdirs();
        // Only steps 1 to 3 get a tone; each PNG entry is written with no bytes, so it unpacks to
        // an empty file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int step = 1; step <= 3; step++) {
                out.putNextEntry(new ZipEntry("step_0" + step + ".mp3"));
                out.write(tone());
                out.putNextEntry(new ZipEntry("step_0" + step + ".png"));
            }
        }
    }

    static LessonsActivity openLessons() throws Exception {
        Activity main = Launcher.startToMain();
        main.findViewById(R.id.lessonsActivity).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        screen = Robolectric.buildActivity(LessonsActivity.class, next).setup();
        // the day pages come once the lesson days are loaded from the database
        assertTrue(await(() -> screen.get().findViewById(R.id.btn_play_day) != null));
        return screen.get();
    }

    /**
     * Set by openLessons. Every test must call openLessons, because close() dereferences screen.
     */
    static ActivityController<LessonsActivity> screen;

    /** The course menu closes (its observers of the lesson days go with it), the video practice's profile goes. */
    @After
    public void close() {
        screen.pause().stop().destroy();
        // ProfileStore.instance is static and outlives the test. removeIf on the values view
        // removes the matching entries from the map itself.
        ProfileStore.instance.profiles.values().removeIf(p -> p.getName().equals("Mine"));
    }

    /**
     * Returns the PlayerViewModel scoped to this activity, creating it if this activity has none
     * yet.
     */
    static PlayerViewModel model(FragmentActivity activity) {
        return new ViewModelProvider(activity).get(PlayerViewModel.class);
    }

    /** Runs the main looper with the clock moving on (the player's thread waits for it) until the condition holds. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.call();
    }

    @Test
    public void aDaysStepPlaysThroughTheChosenProfilesDsp() throws Exception {
        // Registers a connected wired headset with HearingAidTest's helpers before the screen
        // opens.
        HearingAidTest.router().addOutputDevice(HearingAidTest.device(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioPort.ROLE_SINK), true);
        // This saved profile is the one the DSP is later expected to use.
        Profile mine = MyProfilesTest.saved("Lessons", 1, Profile.TestedEars.BOTH, -40);
        packLesson1();
        LessonsActivity lessons = openLessons();
        PlayerViewModel model = model(lessons);

        // day 1: the first tap fetches the pack, the second opens the profile carousel
        lessons.findViewById(R.id.btn_play_day).performClick();
        // Waiting for day 1's dataSource in the view model's history ensures the second tap finds
        // the day already fetched.
        assertTrue(PurchaseOfferTest.await(() -> model.history.getValue().get(0).dataSource != null));
        lessons.findViewById(R.id.btn_play_day).performClick();
        Launcher.idle();
        // Tapping the profile image picks the carousel's profile and brings up the sound player
        // fragment.
        lessons.findViewById(R.id.iv_profile_image).performClick();
        Launcher.idle();
        assertTrue(lessons.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PlaySoundsFragment));

        ExoPlayer player = model.player;
        // Reads the private audio sink of renderer 1 and its processor chain by reflection; the
        // first processor in that chain must be the app's DSP.
        DefaultAudioSink sink = ReflectionHelpers.getField(player.getRenderer(1), "audioSink");
        DefaultAudioSink.AudioProcessorChain chain = ReflectionHelpers.getField(sink, "audioProcessorChain");
        BelraroAudioProcessor dsp = (BelraroAudioProcessor) chain.getAudioProcessors()[0];
        // The DSP takes the profile's options once it processes input (see LessonDspTest), which
        // happens on the player's thread, hence the wait.
        assertTrue(await(() -> dsp.petralexOptions.left != null));
        assertEquals(mine.getUuid(), dsp.profile.getUuid());
        assertArrayEquals(mine.getLeft(), dsp.petralexOptions.left, 0);
        assertEquals(0, player.getCurrentMediaItemIndex());

        // next, then back: the title and arrows follow the step, and only the furthest step is saved
        LessonDay day = model.watchRecord;
        TextView title = lessons.findViewById(R.id.tv_sound_title);
        assertEquals(day.stepTitles[0], title.getText().toString());
        // Snapshot of live threads, so that a thread started by the progress write can be told
        // apart from older ones.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        lessons.findViewById(R.id.btn_next_sound).performClick();
        // Moving to step index 1 stores progress 1 for day 1.
        assertTrue(await(() -> model.history.getValue().get(0).progress == 1));
        // the write's thread ends with the write
        assertTrue(await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-"))));
        assertEquals(day.stepTitles[1], title.getText().toString());
        assertEquals(View.VISIBLE, lessons.findViewById(R.id.btn_prev_sound).getVisibility());
        lessons.findViewById(R.id.btn_prev_sound).performClick();
        assertTrue(await(() -> model.currentStep.getValue() == 0));
        assertEquals(day.stepTitles[0], title.getText().toString());
        // On the first step the back arrow is hidden but keeps its place (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, lessons.findViewById(R.id.btn_prev_sound).getVisibility());
        assertEquals(1, model.history.getValue().get(0).progress);

        // the last step moving on to the first ends the day: the sound quiz opens with four steps' pictures and sounds
        int last = day.stepTitles.length - 1;
        // Only steps 1 to 3 were packed with sound, so the last step's file is written now and the
        // player has something to play at that index.
        Files.write(new File(day.getStepAudioPath(last)).toPath(), tone());
        // Seeking straight to the last media item skips the steps in between; currentStep follows
        // the player's index.
        player.seekTo(last, 0);
        assertTrue(await(() -> model.currentStep.getValue() == last));
        lessons.findViewById(R.id.btn_next_sound).performClick();
        // Peeking leaves the intent queued, so getNextStartedActivity can take it next.
        assertTrue(await(() -> shadowOf(lessons).peekNextStartedActivity() != null));
        Intent quiz = shadowOf(lessons).getNextStartedActivity();
        assertEquals(TestSoundActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(4, quiz.getStringArrayListExtra("sound_path").size());
        assertEquals(4, quiz.getStringArrayListExtra("image_path").size());
    }

    /**
     * Finds the view of the video day page with this dayNumber among the menu fragment's children.
     * get() throws if that page is not currently made, so callers first move the pager onto or
     * beside it.
     */
    static View videoDay(LessonsActivity lessons, int number) {
        Fragment days = lessons.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        return days.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DayPageFragment && ((DayPageFragment) f).dayNumber == number).findFirst().get().getView();
    }

    @Test
    public void theMenuLocksVideoDaysUntilTheLastSoundDayIsDoneAndTheSoundSettingsAreSaved() throws Exception {
        LessonsActivity lessons = openLessons();
        PlayerViewModel model = model(lessons);
        ViewPager days = lessons.findViewById(R.id.view_pager_days);
        // Nine sound days followed by three video days, so page 9 is video day 1.
        assertEquals(9 + 3, days.getAdapter().getCount());
        days.setCurrentItem(9, false);
        Launcher.idle();
        View videoDay1 = videoDay(lessons, 1), videoDay2 = videoDay(lessons, 2);
        assertEquals(View.INVISIBLE, videoDay1.findViewById(R.id.btn_play_day).getVisibility());
        assertEquals(lessons.getString(R.string.tv_day_not_complete), ((TextView) videoDay1.findViewById(R.id.tv_progress)).getText().toString());

        // the last sound day done to its last step
        LessonDay last = model.history.getValue().get(8);
        // Setting progress to the last step index marks day 9 as done.
        last.progress = last.stepTitles.length - 1;
        LessonDayDaoImpl dao = (LessonDayDaoImpl) DataBaseApp.Companion.getInstance().lessonDao();
        // The write runs on a common-pool thread inside a transaction, and get() blocks until it
        // is stored before the menu is awaited.
        CompletableFuture.runAsync(() -> dao.database.runInTransaction(() -> { dao.updateAdapter.handle(last); })).get();
        assertTrue(await(() -> videoDay1.findViewById(R.id.btn_play_day).getVisibility() == View.VISIBLE));
        // Only one video day opens: day 2 stays locked.
        assertEquals(View.INVISIBLE, videoDay2.findViewById(R.id.btn_play_day).getVisibility());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(lessons);
        // The unlock is kept in default preferences as LAST_VIDEO_DAY 1.
        assertEquals(1, prefs.getInt("LAST_VIDEO_DAY", 0));

        lessons.findViewById(R.id.rbtn_menu_settings).performClick();
        Launcher.idle();
        // The NAL choice is stored as formula type 1. After the switch flips, Settings.instance
        // and the stored denoiser flag must agree.
        lessons.findViewById(R.id.rbtn_formula_nal).performClick();
        ((Switch) lessons.findViewById(R.id.switch_noise_reduction)).setChecked(!Settings.instance.denoiserFlag);
        assertEquals(1, prefs.getInt("Shared Preference Formula Type", 0));
        assertEquals(Settings.instance.denoiserFlag, prefs.getBoolean("Shared Preference Denoiser Flag", !Settings.instance.denoiserFlag));

        // the unlocked video day's play opens its practice screen, whose record button opens the recorder
        VideoPracticeTest.device();
        HearingAidTest.router().addOutputDevice(HearingAidTest.device(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioPort.ROLE_SINK), true);
        lessons.showLessonMenuScreen();
        Launcher.idle();
        ((ViewPager) lessons.findViewById(R.id.view_pager_days)).setCurrentItem(9, false);
        Launcher.idle();
        videoDay(lessons, 1).findViewById(R.id.btn_play_day).performClick();
        Launcher.idle();
        // A video day's play replaces the menu in container_fragment with the video profile
        // choice.
        assertTrue(lessons.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof ChooseProfileVideoFragment);
        lessons.findViewById(R.id.btn_record_video).performClick();
        Launcher.idle();
        assertTrue(lessons.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof RecordVideoFragment);

        // back in the menu, a day's details list its numbered steps
        lessons.showLessonMenuScreen();
        Launcher.idle();
        ((ViewPager) lessons.findViewById(R.id.view_pager_days)).setCurrentItem(1, false);
        Launcher.idle();
        lessons.findViewById(R.id.tv_detailed).performClick();
        Launcher.idle();
        ListView steps = lessons.findViewById(R.id.lv_sounds);
        LessonDay day2 = model.history.getValue().get(1);
        // One row per step, each prefixed with its 1-based number; row 0 is "1. " plus the first
        // title.
        assertEquals(day2.stepTitles.length, steps.getAdapter().getCount());
        assertEquals("1. " + day2.stepTitles[0], steps.getAdapter().getItem(0));

        // the screen turns on a video day: the system makes the menu's pages again, from their saved state
        lessons.showLessonMenuScreen();
        Launcher.idle();
        ((ViewPager) lessons.findViewById(R.id.view_pager_days)).setCurrentItem(10, false);
        Launcher.idle();
        // recreate() tears down and rebuilds the activity as a configuration change does. The
        // controller then holds a new instance, so the old lessons reference is no longer the
        // screen.
        screen.recreate();
        Launcher.idle();
        LessonsActivity turned = screen.get();
        ((ViewPager) turned.findViewById(R.id.view_pager_days)).setCurrentItem(10, false);
        Launcher.idle();
        // Page 10 is video day 2, and its title must still be d102_title after the rebuild.
        assertEquals(turned.getString(R.string.d102_title),
                ((TextView) videoDay(turned, 2).findViewById(R.id.tv_day_title)).getText().toString());
    }

    /**
     * Like videoDay, but for sound-day pages matched by zero-based dayIndex, so index 1 is day 2.
     */
    static View soundDay(LessonsActivity lessons, int index) {
        Fragment days = lessons.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        return days.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DayDownloadFragment && ((DayDownloadFragment) f).dayIndex == index).findFirst().get().getView();
    }

    /**
     * Updates one day inside a transaction on a common-pool thread and blocks until done, so the
     * row is stored before the caller goes on.
     */
    static void saveDay(LessonDay day) throws Exception {
        LessonDayDaoImpl dao = (LessonDayDaoImpl) DataBaseApp.Companion.getInstance().lessonDao();
        CompletableFuture.runAsync(() -> dao.database.runInTransaction(() -> { dao.updateAdapter.handle(day); })).get();
    }

    @Test
    public void aFetchThatFailsAfterTheScreenTurnedIsStillTold() throws Exception {
        // The class-wide folder may still hold lesson1.zip from an earlier test, so it is deleted
        // to make the fetch fail.
        new File(server.getRoot(), "source/course/lesson1.zip").delete();
        LessonsActivity lessons = openLessons();
        LessonDay first = model(lessons).history.getValue().get(0);
        // With no data source, day 1's play button starts a download instead of playing.
        first.dataSource = null;
        saveDay(first);
        lessons.findViewById(R.id.btn_play_day).performClick();
        // the screen turns while the server answers that it has no such pack
        screen.recreate();
        // The failure toast must still show although the activity that asked for the download was
        // destroyed; the old lessons instance is used only to read a string.
        assertTrue(await(() -> lessons.getString(R.string.toast_loading_filed_server).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aSoundDayUnlocksWhenTheMenuComesBackAfterThePreviousDayIsDone() throws Exception {
        LessonsActivity lessons = openLessons();
        PlayerViewModel model = model(lessons);
        LessonDay first = model.history.getValue().get(0);
        int progress = first.progress;
        // Progress -1 marks day 1 as not started, which must keep day 2 locked.
        first.progress = -1;
        saveDay(first);
        // Pausing and resuming brings the menu back, which is when it rechecks the locks.
        screen.pause().resume();
        Launcher.idle();
        View day2 = soundDay(lessons, 1);
        assertEquals(View.INVISIBLE, day2.findViewById(R.id.btn_play_day).getVisibility());

        first.progress = first.stepTitles.length - 1;
        saveDay(first);
        // Waits until the view model holds the finished day before resuming, so the recheck sees
        // it.
        assertTrue(await(() -> model.history.getValue().get(0).isLastStep()));
        screen.pause().resume();
        Launcher.idle();
        assertEquals(View.VISIBLE, day2.findViewById(R.id.btn_play_day).getVisibility());
        // day 1 as it was, for the other cases
        first.progress = progress;
        saveDay(first);
    }
}

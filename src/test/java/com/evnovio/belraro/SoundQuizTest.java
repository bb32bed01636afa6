/*
 * Runs the end-of-lesson sound quiz against files written to app storage: four step images and
 * four sounds, passed as two path lists in the intent. `DeviceDecoder` and `DeviceAudio` are
 * installed as Robolectric shadows for decoding and playback. The tests cover a wrong and a right
 * answer, the answer rules, a sound file that is missing at first, and the activity being
 * destroyed while it plays. The static controller keeps the last built activity so a test can
 * drive its lifecycle.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.hearing.DeviceAudio;
import app.recorder.DeviceDecoder;

import com.evnovio.belraro.gui.activities.lessons.TestSoundActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The sound quiz at the end of a lesson day, opened with the intent LessonsActivity builds for it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceDecoder.class, DeviceAudio.class})
public class SoundQuizTest {

    @Before
    public void device() {
        // Runs before each test, ahead of any quiz being built.
        DeviceDecoder.install();
    }

    /** Four steps' images and sounds as a day's folder holds them; each sound is about 5 s of AAC frames. */
    static TestSoundActivity openQuiz() throws Exception {
        File day = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson1");
        // `mkdirs` does nothing when the folder exists, so repeated calls in one test reuse it and
        // overwrite the same files.
        day.mkdirs();
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> sounds = new ArrayList<>();
        // The same eight bytes are written 200 times, giving 1,600 bytes per sound file.
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, 0x1F, (byte) 0xFC, 0};
        for (int step = 1; step <= 4; step++) {
            File image = new File(day, "step_0" + step + ".png");
            File sound = new File(day, "step_0" + step + ".mp3");
            try (FileOutputStream out = new FileOutputStream(image)) {
                // An 8 by 8 bitmap is enough to give each step a decodable PNG.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            try (FileOutputStream out = new FileOutputStream(sound)) {
                for (int i = 0; i < 200; i++) out.write(frame);
            }
            images.add(image.getPath());
            sounds.add(sound.getPath());
        }
        // The extras carry the paths in step order; `getCorrectIndex` picks one of these four
        // positions.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestSoundActivity.class)
                .putExtra("image_path", images).putExtra("sound_path", sounds);
        // The controller is kept in the static field so `theSoundStopsWhenTheQuizGoesWithoutBack`
        // can pause, stop and destroy the same activity.
        controller = Robolectric.buildActivity(TestSoundActivity.class, intent).setup();
        return controller.get();
    }

    static ActivityController<TestSoundActivity> controller;

    @Test
    public void wrongThenRightAnswer() throws Exception {
        // Each pass builds a fresh quiz, so the wrong answer and the right answer are each checked
        // on their own activity.
        for (boolean right : new boolean[]{false, true}) {
            TestSoundActivity quiz = openQuiz();
            quiz.findViewById(R.id.btn_listen).performClick();
            // Answers count only after the sound has been played, so the test waits for the player
            // to reach state 3 before picking.
            assertTrue(PurchaseOfferTest.await(() -> quiz.getPlayer().getState() == 3));
            // The wrong pick is the next image, wrapping around: for correct index 3 it is (3 + 1)
            // % 4 = 0, which differs from the correct index in every case.
            quiz.getImageViews()[right ? quiz.getCorrectIndex() : (quiz.getCorrectIndex() + 1) % 4].performClick();
            quiz.findViewById(R.id.btn_check).performClick();
            AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(quiz.getString(right ? R.string.ad_lessons_test_sound_good : R.string.ad_lessons_test_sound_bad),
                    shadowOf(result).getTitle().toString());
            // The positive button closes the result and finishes the quiz, after which the player
            // goes back to state 1.
            result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Launcher.idle();
            assertTrue(quiz.isFinishing());
            assertTrue(PurchaseOfferTest.await(() -> quiz.getPlayer().getState() == 1));
        }
    }

    /** No answer before the sound; no result without an answer; the answer stands out; the result closes only by its button. */
    @Test
    public void answerRules() throws Exception {
        TestSoundActivity quiz = openQuiz();
        ImageView[] images = quiz.getImageViews();
        images[2].performClick();
        quiz.findViewById(R.id.btn_check).performClick();
        // Before listening, the image click is ignored, so checking shows no dialog and every
        // image stays dimmed at 0.6.
        assertNull(ShadowDialog.getLatestDialog());
        for (ImageView image : images) assertEquals(0.6f, image.getAlpha(), 0f);
        quiz.findViewById(R.id.btn_listen).performClick();
        images[2].performClick();
        images[1].performClick();
        // After listening, only the last image picked is at full alpha; the earlier pick is dimmed
        // again.
        for (int i = 0; i < 4; i++) assertEquals(i == 1 ? 1f : 0.6f, images[i].getAlpha(), 0f);
        quiz.findViewById(R.id.btn_check).performClick();
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void aMissingSoundLeavesThePlayerReadyForTheSoundOnceItIsThere() throws Exception {
        TestSoundActivity quiz = openQuiz();
        // The correct step's sound is moved aside, so listening finds no file at that path.
        File sound = new File(quiz.getIntent().getStringArrayListExtra("sound_path").get(quiz.getCorrectIndex()));
        File away = new File(sound.getPath() + ".away");
        assertTrue(sound.renameTo(away));
        quiz.findViewById(R.id.btn_listen).performClick();
        // The sleep gives the playback attempt time to fail; the player then stays in state 1
        // instead of playing.
        Thread.sleep(300);
        Launcher.idle();
        assertEquals(1, quiz.getPlayer().getState());

        assertTrue(away.renameTo(sound));
        quiz.findViewById(R.id.btn_listen).performClick();
        // Once the file is back, the same player plays it on the next click.
        assertTrue(PurchaseOfferTest.await(() -> quiz.getPlayer().getState() == 3));
    }

    @Test
    public void theSoundStopsWhenTheQuizGoesWithoutBack() throws Exception {
        TestSoundActivity quiz = openQuiz();
        quiz.findViewById(R.id.btn_listen).performClick();
        assertTrue(PurchaseOfferTest.await(() -> quiz.getPlayer().getState() == 3));
        // the system ends the quiz (or the screen turns)
        controller.pause().stop().destroy();
        assertTrue(PurchaseOfferTest.await(() -> quiz.getPlayer().getState() == 1));
    }
}

/*
 * Runs LessonDownloader against ContentServerStandIn, which serves files from a class-wide
 * temporary folder. A test writes a zip under source/course/, starts a download for one day, and
 * blocks until the listener reports a result code. It then reads the days back from the database
 * to see which ones got a data source and whether files were unpacked.
 */
package com.evnovio.belraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import app.lesson.LessonDay;
import app.lesson2.LessonDownloader;
import app.lesson2.LessonStorage;

import com.evnovio.belraro.dataBase.DataBaseApp;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import contentserver.ContentServerStandIn;

/** A lesson pack fetched from the content server (the stand-in) is unpacked and its days marked ready. */
@RunWith(RobolectricTestRunner.class)
public class LessonDownloadTest {

    /**
     * There is one folder for the whole class, so the server started once in startServer serves it
     * for every test.
     */
    @ClassRule
    public static TemporaryFolder server = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServerStandIn.start(server.getRoot());
    }

    /** Writes lessonN.zip where the server serves it, holding the named entries. */
    static void pack(int n, String... entries) throws Exception {
        // Each entry's bytes are just its own name, so the files exist but hold no real media.
        File zip = new File(server.getRoot(), "source/course/lesson" + n + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes());
            }
        }
    }

    /**
     * Turns the listener into a blocking result: 0 on success, otherwise the code given to
     * onError, while progress is ignored. get() has no timeout, so a downloader that never calls
     * back hangs the test.
     */
    static int download(int day) throws Exception {
        CompletableFuture<Integer> result = new CompletableFuture<>();
        new LessonDownloader(day, new LessonStorage.DownloadListener() {
            public void onError(int code) { result.complete(code); }
            public void onProgress(int progress) { }
            public void onSuccess() { result.complete(0); }
        }).start();
        return result.get();
    }

    @Test
    public void aPackIsUnpackedAndItsThreeDaysPointAtItButAMissingOrEscapingPackFails() throws Exception {
        Launcher.startToMain();
        LiveData<List<LessonDay>> days = DataBaseApp.Companion.getInstance().lessonDao().getAllLessonDays();
        LessonDatabaseTest.await(days, () -> days.getValue() != null && days.getValue().size() == 9);
        // step_05.png is packed because day 2 begins with step 5 and needs a first picture.
        pack(1, "step_01.mp3", "step_01.png", "step_05.png");

        // Asking for day 2 fetches the whole lesson1 pack, so days 1 and 3 share its data source
        // while day 4 stays null.
        assertEquals(0, download(2));
        List<LessonDay> ready = LessonDatabaseTest.await(days, () -> days.getValue().get(0).dataSource != null);
        assertEquals(ready.get(0).dataSource, ready.get(2).dataSource);
        assertTrue(new File(ready.get(0).getStepAudioPath(0)).isFile());
        // day 2 begins with step 5
        assertTrue(new File(ready.get(1).getStepImagePath(0)).isFile());
        assertNull(ready.get(3).dataSource);
        // The fetched zip is deleted from the data source folder once it has been unpacked.
        assertTrue(!new File(ready.get(0).dataSource, "tempLesson.zip").exists());

        // Day 4 belongs to lesson2, which was never written, and gives -1. Day 9 belongs to
        // lesson3, whose entry path climbs out of the target folder, and gives -2.
        assertEquals(-1, download(4));
        pack(3, "../step_01.mp3");
        assertEquals(-2, download(9));
    }
}

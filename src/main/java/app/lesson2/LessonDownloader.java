/*
 * Runs as a worker thread that fetches the zip pack holding a day's lessons, unpacks it into its
 * own folder under lessons, and points that pack's lesson rows in the Room database at the folder.
 * Each stage stops at its first failure and reports a code through the listener: -1 when the
 * download fails, -3 for too little space, and -2 for storage or unpacking errors. Listener calls
 * arrive on this thread, not the main thread.
 */
package app.lesson2;

import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import app.lesson.LessonDay;
import app.lesson.LessonDayDaoImpl;

import app.net.server.ServerApiHolder;

import com.evnovio.belraro.dataBase.DataBaseApp;
import com.evnovio.belraro.gui.extended.ExtApplication;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public final class LessonDownloader extends Thread {

  public final int dayNumber;
  public final LessonStorage.DownloadListener listener;

  public LessonDownloader(int dayNumber , LessonStorage.DownloadListener listener) {
    this.dayNumber = dayNumber;
    this.listener = listener;
  }

  @Override
  public void run() {
    // ==== CALCULATE NUMBER ====
    
    int packNumber;
    // Three days per pack: day 5 gives pack 2. Days outside 1 to 9 give -1, which is still
    // requested as lesson-1.zip.
    if (1 <= dayNumber && 3 >= dayNumber) {
      packNumber = 1;
    } else if (4 <= dayNumber && 6 >= dayNumber) {
      packNumber = 2;
    } else if (7 <= dayNumber && 9 >= dayNumber) {
      packNumber = 3;
    } else {
      packNumber = -1;
    }

    // ==== MAKE DOWNLOAD ====
    
    String fileUrl = "source" + File.separator + "course" + File.separator
      + "lesson" + packNumber + ".zip";

    File directory = null;
    ResponseBody body = null;
    Call<ResponseBody> call = ServerApiHolder.serverApi
      .getStreamOnFile(fileUrl);
    try {
      // The blocking execute is allowed because run executes on this worker thread.
      Response<ResponseBody> response = call.execute();
      if (response.isSuccessful()) {
        body = response.body();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    // A null body covers both a non-2xx response and an IOException.
    if (body == null) {
      listener.onError(-1);
      return;
    }

    // ==== SEARCH DIRECTORY ====

    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      directory = new File(ExtApplication.getAppContext().
        getExternalFilesDir(null), "lessons");
    } else {
      directory = new File(ExtApplication.getAppContext().getFilesDir(),
        "lessons");
    }
    // mkdir creates only the last level; the parent comes from the app's files directory.
    if (!directory.exists() && !directory.mkdir()) {
      directory = null;
    }
    if (directory == null) {
      // The body is closed on every early exit so the connection is released.
      body.close();
      listener.onError(-2);
      return;
    }

    // Keeps a 10% margin: 100 MB free accepts at most 90 MB. An unknown length (-1) always passes.
    if (directory.getFreeSpace() * 0.9 < body.contentLength()) {
      body.close();
      listener.onError(-3);
      return;
    }

    // ==== PREPARE LESSON DIRECTORY ====

    String lessonPath;
    File lessonDirectory;
    // Pads to two digits, so pack 2 unpacks into lessons/02.
    if (packNumber < 10) {
      lessonPath = "0" + packNumber;
    } else {
      lessonPath = String.valueOf(packNumber);
    }
    lessonDirectory = new File(directory, lessonPath);
    if (lessonDirectory.exists()) {
      // delete bottom-up, every file is tried even after a failure
      Iterator<File> iterator = kotlin.io.FilesKt.walkBottomUp(lessonDirectory).iterator();
      boolean ok = true;
      while (iterator.hasNext()) {
        File file = iterator.next();
        // A file that fails to delete but no longer exists does not count as a failure.
        if (!file.delete() && file.exists()) {
          ok = false;
        }
      }
      if (!ok) {
        body.close();
        listener.onError(-2);
        return;
      }
    }
    // mkdir fails if the folder still exists, which is why the old contents must be removed
    // completely first.
    if (!lessonDirectory.mkdir()) {
      body.close();
      listener.onError(-2);
      return;
    }

    // ==== DOWNLOAD ZIP FILE ====

    File zipFile = new File(lessonDirectory, "tempLesson.zip");
    boolean downloadSuccess;
    InputStream inputStream = null;
    OutputStream outputStream = null;
    // The inner finally closes both streams even if a read fails, and the outer catch turns any
    // IOException, including one from close, into failure.
    try {
      try {
        byte[] buffer = new byte[4096];
        long contentLength = body.contentLength();
        long downloadedBytes = 0L;
        inputStream = body.byteStream();
        outputStream = new FileOutputStream(zipFile);
        while (true) {
          int readed = inputStream.read(buffer);
          if (readed == -1) {
            break;
          }
          outputStream.write(buffer, 0, readed);
          downloadedBytes += readed;
          // Rounded to the nearest percent: 1,500 of 4,000 bytes gives 37.5 + 0.5, which is 38.
          listener.onProgress((int) (downloadedBytes * 100.0 / contentLength + 0.5));
        }
        outputStream.flush();
      } finally {
        if (inputStream != null) {
          inputStream.close();
        }
        if (outputStream != null) {
          outputStream.close();
        }
      }
      downloadSuccess = true;
    } catch (IOException e) {
      downloadSuccess = false;
    }
    if (!downloadSuccess) {
      listener.onError(-2);
      return;
    }

    // ==== UNZIP FILE ====

    FileInputStream fileInputStream;
    try {
      fileInputStream = new FileInputStream(zipFile);
    } catch (FileNotFoundException e) {
      // The checked exception escapes unwrapped and ends the thread without any listener call.
      throw sneakyThrow(e);
    }
    ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
    ZipEntry zipEntry = null;
    FileOutputStream fileOutputStream = null;
    byte[] buffer = new byte[4096];
    boolean loadSuccess = true;

    try {
      while ((zipEntry = zipInputStream.getNextEntry()) != null) {
        String unZipPath = lessonDirectory.getAbsolutePath() + File.separator + zipEntry.getName();
        // entries must stay inside the lesson directory
        if (!new File(unZipPath).getCanonicalPath()
          .startsWith(lessonDirectory.getCanonicalPath() + File.separator)) {
          throw new IOException("Zip entry outside of lesson directory: " + zipEntry.getName());
        }
        // No parent folders are created, so a directory entry or an entry in a subfolder not yet
        // made fails with FileNotFoundException, and the pack reports -2.
        fileOutputStream = new FileOutputStream(unZipPath);
        while (true) {
          int readed = zipInputStream.read(buffer);
          if (readed == -1) {
            break;
          }
          fileOutputStream.write(buffer, 0, readed);
        }
        zipInputStream.closeEntry();
        fileOutputStream.close();
      }
      zipInputStream.close();
    } catch (IOException e) {
      String message = e.getMessage();
      if (message == null) {
        message = "no error message";
      }
      Log.e("LessonsRepository", message);
      loadSuccess = false;
      // A failed entry leaves its output and the zip open; both are closed here.
      try {
        if (fileOutputStream != null) fileOutputStream.close();
        zipInputStream.close();
      } catch (IOException ignored) {
      }
    }
    // The temporary zip is deleted whether or not unpacking succeeded.
    zipFile.delete();

    if (!loadSuccess) {
      listener.onError(-2);
      return;
    }

    // ==== FIND LESSONS MATERIAL

    int min = packNumber * 3 -2;
    int max = packNumber * 3;
    LessonDayDaoImpl lessonDao = (LessonDayDaoImpl) DataBaseApp.Companion.getInstance().lessonDao();
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM lessonDay WHERE numberOfDay BETWEEN ? AND ?", 2);
    query.bindLong(1, min);
    query.bindLong(2, max);
    lessonDao.database.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(lessonDao.database, query, false, null);
    ArrayList<LessonDay> lessons;
    try {
      int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
      int numberOfDayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "numberOfDay");
      int dataSourceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataSource");
      lessons = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        int numberOfDay = cursor.getInt(numberOfDayIndex);
        String dataSource = cursor.getString(dataSourceIndex);
        LessonDay lesson = new LessonDay(numberOfDay, dataSource);
        // Progress is carried over so that the later update writes back the stored value.
        lesson.progress = cursor.getInt(progressIndex);
        lessons.add(lesson);
      }
    } finally {
      cursor.close();
      query.release();
    }
    for (LessonDay lesson : lessons) {
      // Every lesson in the pack points at the same folder, with a trailing separator.
      lesson.dataSource = lessonDirectory.getAbsolutePath() + File.separator;
    }

    // ==== SAVE NEW LESSONS ====

    LessonDayDaoImpl updateDao = (LessonDayDaoImpl) DataBaseApp.Companion.getInstance().lessonDao();
    updateDao.database.assertNotSuspendingTransaction();
    // The updates run in a single transaction; it commits only if setTransactionSuccessful is
    // reached before endTransaction, and an exception rolls all of them back.
    updateDao.database.beginTransaction();
    try {
      EntityDeletionOrUpdateAdapter<LessonDay> updateAdapter = updateDao.updateAdapter;
      updateAdapter.handleMultiple(lessons);
      updateDao.database.setTransactionSuccessful();
    } finally {
      updateDao.database.endTransaction();
    }
    
    // ==== SET SUCCESS RESULT ====
    
    listener.onSuccess();
  }

  // rethrows a checked exception without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original exception is thrown unchanged; the
    // RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }
}

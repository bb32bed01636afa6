/*
 * Defines the callback contract for lesson downloads, a live flag for the first lessons, and
 * helpers that build lesson video file paths. The flag is read once from default shared
 * preferences when the class loads. Video paths sit under lessons/video, in external app storage
 * when it is mounted and otherwise in internal app storage; an empty string means the folder could
 * not be made.
 */
package app.lesson2;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.evnovio.belraro.gui.extended.ExtApplication;

import androidx.lifecycle.MutableLiveData;

import java.io.File;

public final class LessonStorage {

    // --- INTERFACE ---

    public interface DownloadListener {
        /**
         * LessonDownloader passes -1 for a failed download, -2 for storage or unpacking errors,
         * and -3 for too little space.
         */
        void onError(int code);
        /**
         * A rounded percentage, sent after each block written.
         */
        void onProgress(int progress);
        void onSuccess();
    }

    // --- INSTANCE ---

    public static final LessonStorage instance = new LessonStorage();

    public final static MutableLiveData<Boolean> firstLessonsLive = new MutableLiveData<>();

    static {
        // The key defaults to true when absent. Later changes to the preference do not reach this
        // live data unless it is set again.
        firstLessonsLive.setValue(PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext())
                .getBoolean("Shared Preference First Lessons", true));
    }

    //
    // PUBLIC
    //

    public final String getVideoPath(int day) {
        String dir;
        // Day 3 gives video_3.mp4.
        String videoName = "video_" + day + ".mp4";
        File dirFile;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dirFile = new File(ExtApplication.getAppContext()
                    .getExternalFilesDir(null), "lessons/video");
        } else {
            dirFile = new File(ExtApplication.getAppContext()
                    .getFilesDir(), "lessons/video");
        }
        // mkdirs creates lessons and video as needed.
        if (dirFile.exists() || dirFile.mkdirs()) {
            dir = dirFile.getAbsolutePath() + "/";
        } else {
            return "";
        }
        return dir + videoName;
    }

    public final String getTempVideoPath() {
        String dir;
        String videoName = "video_temp.mp4";
        File dirFile;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dirFile = new File(ExtApplication.getAppContext()
              .getExternalFilesDir(null), "lessons/video");
        } else {
            dirFile = new File(ExtApplication.getAppContext()
              .getFilesDir(), "lessons/video");
        }
        // mkdir creates only the video level, so this succeeds only when lessons already exists.
        if (dirFile.exists() || dirFile.mkdir()) {
            dir = dirFile.getAbsolutePath() + "/";
        } else {
            return "";
        }
        return dir + videoName;
    }
}

/*
 * Keeps the app's records in one in-memory list mirrored by a LiveData value. Construction starts
 * a background RecordsLoadTask that fills both from disk; the finalize task and deleteRecord then
 * change the list, re-sort it newest first and post it again. It also resolves the records folder
 * and the temp recording file, and checks a record before its trailer is written.
 */
package app.recording;

import android.os.Environment;

import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.MicRecord;

import app.audio.callbacks.RecordsStore;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
Contains MicRecords instances and realize:
   - deleting records
   - checking records before saving
   - provide live records list, one per repository
 */
public class RecordsRepository implements RecordsStore {
    /**
     * The load runs asynchronously, so until it posts, callers see an empty list and a null live
     * value.
     */
    public RecordsRepository() {
        records = new ArrayList<>();
        liveRecords = new MutableLiveData<>();
        new Thread(new RecordsLoadTask(this)).start();
    }

    // records loaded to app
    public List<MicRecord> records;
    // live instance for records list
    public MutableLiveData<List<MicRecord>> liveRecords;
    // interface implementation instance
    public static RecordsStore instance;

    public static RecordsStore getInstance() {
        // Created on the first call and returned unchanged afterwards.
        instance = instance == null ? new RecordsRepository() : instance;
        return instance;
    }

    // Get folder to store all records files
    public static String getRecordsDirectory() {
        File recordsDir;
        // External music storage is used when mounted, otherwise the internal files folder; the
        // folder is created on each call if absent, so the result follows the current storage
        // state.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Internal storage
            recordsDir = new File(ExtApplication.getAppContext().getFilesDir(), "/records");
            recordsDir.mkdir();
        } else {
            recordsDir = new File(ExtApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC), "/records");
            recordsDir.mkdir();
        }
        return recordsDir.getAbsolutePath();
    }

    // Remove record
    public final boolean deleteRecord(MicRecord record) {
        // The list is updated and posted before the file is deleted; the return value reports only
        // the file deletion.
        records.remove(record);
        Collections.sort(records, new RecordDateComparator());
        liveRecords.postValue(records);
        return new File(record.getPath()).delete();
    }

    // Path to temp record file
    public String getTempRecordPath() {
        // The temp file always lives in internal storage, so it may sit on a different volume from
        // a records folder on external storage.
        File filesDir = ExtApplication.getAppContext().getFilesDir();
        File dirToSave = new File(filesDir, "/records");
        dirToSave.mkdir();
        String path = dirToSave.getAbsolutePath();
        File record = new File(path, "temp_record");
        if (!record.exists()) {
            try {
                record.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot create temp file on " + record.getAbsolutePath()
                        + "\nMessage: " + e.getMessage());
            }
        }
        return record.getAbsolutePath();
    }

    // Records with length in given range, newest first
    public final List<MicRecord> getRecordsInLengthRange(long leftTime, long rightTime) {
        // Filters the last posted live value rather than the records field; a null value before
        // the first load yields an empty list. Both bounds are inclusive, so exactly 900000 ms
        // matches both 0 to 900000 and 900000 to 7200000.
        List<MicRecord> records = liveRecords.getValue();
        ArrayList<MicRecord> recordsRange = new ArrayList<>();
        if (records != null) {

            for (MicRecord record : records) {
                if (record.getLength() >= leftTime && record.getLength() <= rightTime)
                    recordsRange.add(record);
            }
            Collections.sort(recordsRange, new RecordDateComparator());
        }
        return recordsRange;
    }

    // Check that record is ready to be saved
    public final void validateRecord(MicRecord record) {
        // Checks run in this order and the first failure throws IllegalArgumentException, which
        // the finalize task catches to report onFail.
        if (record.getTitle().equals(""))
            throw new IllegalArgumentException("Record title is empty");
        if (record.getLength() == 0)
            throw new IllegalArgumentException("Record cannot be 0 length");
        if (record.getFileName().equals(""))
            throw new IllegalArgumentException("Record file name cannot be empty");
        if (record.getUID().equals(""))
            throw new IllegalArgumentException("Record UID cannot be empty");
        if (record.getPath().equals(""))
            throw new IllegalArgumentException("Record path to save cannot be empty");
        if (!isInRecordsDirectory(record.getPath()))
            throw new IllegalArgumentException("Record folder should be " + getRecordsDirectory());
    }

    // Whether the resolved path lies inside the records folder
    private static boolean isInRecordsDirectory(String path) {
        try {
            String base = new File(getRecordsDirectory()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths plus a trailing separator mean only entries resolving inside the
            // folder match.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}

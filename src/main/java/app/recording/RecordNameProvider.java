/*
 * Builds a default record name from the hint string resource, an underscore and the smallest
 * positive number not already used as a record title; for example, with the _1 and _2 names taken
 * it picks _3.
 */
package app.recording;

import android.app.Activity;

import com.evnovio.belraro.R;
import com.evnovio.belraro.models.MicRecord;
import com.evnovio.belraro.ndk.MediaManager;

import java.util.HashSet;
import java.util.List;

public class RecordNameProvider {
    public Activity activity;
    public boolean isNew;
    public String defaultName;

    public interface RecordingScreen {
    }

    public RecordNameProvider(Activity parentActivity, boolean isNew) {
        this.activity = parentActivity;

        this.isNew = isNew;
        // Append to file number in name
        List<MicRecord> records = ((RecordsRepository) MediaManager.INSTANCE.getRecordsRepository()).liveRecords.getValue();
        HashSet<String> usedNames = new HashSet<>();
        if (records != null) {
            for (MicRecord record : records) {
                usedNames.add(record.getTitle());
            }
        }
        String hintName = activity.getString(R.string.hint_record_name);
        int i = 0;
        do {
            defaultName = hintName + "_" + ++i;
        } while (usedNames.contains(defaultName));
    }
}

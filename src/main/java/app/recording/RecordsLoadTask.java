/*
 * Scans the records folder on a worker thread, reads each file's trailer through RecordFileReader,
 * and publishes the parsed records newest first as the repository's list and live value.
 */
package app.recording;

import com.evnovio.belraro.models.MicRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/*
Parse all records files in records directory
 */
public final class RecordsLoadTask implements Runnable {

    public final RecordsRepository repository;

    public RecordsLoadTask(RecordsRepository repository) {
        this.repository = repository;

    }

    @Override
    public void run() {
        ArrayList<MicRecord> loadedRecords = new ArrayList<>(7);
        File recordsDir = new File(RecordsRepository.getRecordsDirectory());
        if (recordsDir.isDirectory()) {
            File[] files = recordsDir.listFiles();
            if (files != null) {
                for (File recordFile : files) {
                    MicRecord record;
                    try {
                        // Any exception while opening or parsing a file skips that file instead of
                        // stopping the scan; a file without the trailer signature leaves no data,
                        // so parsing it throws and it is skipped too.
                        record = new RecordFileReader(recordFile.getPath()).getRecord();
                    } catch (IOException e) {
                        e.printStackTrace();
                        record = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        record = null;
                    }
                    if (record != null) {
                        loadedRecords.add(record);
                    }
                }
            }
        }
        // The list is replaced wholesale and then sorted in place; being the same object,
        // repository.records ends up sorted before postValue hands it to observers.
        repository.records = loadedRecords;
        Collections.sort(loadedRecords, new RecordDateComparator());
        repository.liveRecords.postValue(repository.records);
    }
}

/*
 * Finishes a recording on a worker thread. A record whose path ends in temp_record first gets a
 * title, a UID slot, a date and a path in the records folder, and its audio is copied there. Any
 * record is then validated and gets its JSON and trailer appended to the file, after which it
 * joins the repository list and live value. Each handled failure reports onFail and returns early,
 * and success reports onSuccess. The trailer layout must match what RecordFileReader reads back
 * from the file end.
 */
package app.recording;

import com.google.gson.Gson;
import com.evnovio.belraro.models.MicRecord;

import app.audio.callbacks.RecordsStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/*
 * Finalize generated record
 * */
public final class RecordFinalizeTask implements Runnable {

    // calling user action
    public final RecordsStore.ResultCallback callback;
    // current repository instance
    public final RecordsRepository repository;
    // operating record instance
    public final MicRecord record;

    public RecordFinalizeTask(RecordsRepository repository, MicRecord record,
                       RecordsStore.ResultCallback callback) {
        this.repository = repository;
        this.record = record;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only a file still at the temp path is moved; a record already elsewhere skips straight
        // to validation and the trailer write.
        if (record.getPath().endsWith("temp_record")) {
            // we have temp_record file path in record, copy to records folder
            String sourcePath = record.getPath();

            // One timestamp feeds both the default title and the record date, so the two agree.
            long recordDate = System.currentTimeMillis();

            // Check default title
            if (record.getTitle().isEmpty()) {
                // The default title reads as date and time joined by an underscore,
                // yyyy_MM_dd_HH:mm:ss, in the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                record.setTitle(sdf.format(recordDate) + '_' + timeFormat.format(recordDate));
            }
            String UID;

            // Define necessary UID of record file
            // The aim is to allow only 2 records of each type - short and long
            List<MicRecord> comparableRecords;
            // Records up to 15 minutes (900000 ms) are short and compete only with stored short
            // ones; longer ones are matched against stored records of 15 minutes to 2 hours, both
            // bounds inclusive.
            if (record.getLength() <= 15 * 60 * 1000) {
                comparableRecords = repository.getRecordsInLengthRange(0, 15 * 60 * 1000);
            } else {
                comparableRecords = repository.getRecordsInLengthRange(15 * 60 * 1000, 2 * 60 * 60 * 1000);
            }
            // The slot comes from how many comparable records exist: none takes slot 1, one leaves
            // the other slot, and two or more replace a stored record.
            switch (comparableRecords.size()) {
                case 0:
                    if (record.getLength() <= 15 * 60 * 1000)
                        UID = "Record_short_1";
                    else
                        UID = "Record_long_1";
                    break;
                case 1:
                    MicRecord storedRecord = comparableRecords.get(0);
                    long storedRecordLength = storedRecord.getLength();
                    String storedUid = storedRecord.getUID();

                    // The stored record's own length picks short or long names; for example, a
                    // stored Record_short_1 leaves Record_short_2 for this record.
                    if (storedRecordLength <= 15 * 60 * 1000) {
                        // Find record UID to this record
                        if (storedUid.equals("Record_short_1")) {
                            UID = "Record_short_2";
                        } else {
                            UID = "Record_short_1";
                        }
                    } else {
                        if (storedUid.equals("Record_long_1"))
                            UID = "Record_long_2";
                        else
                            UID = "Record_long_1";
                    }
                    break;
                // Only the first two entries of the newest-first list are compared; the one that
                // compares as smaller is deleted from the list and disk, and the new record reuses
                // its UID.
                default:
                    // Replace one of the two stored records
                    MicRecord earliestRecord = comparableRecords.get(0);
                    MicRecord otherRecord = comparableRecords.get(1);
                    if (otherRecord.compareTo(earliestRecord) < 0) {
                        UID = otherRecord.getUID();
                        repository.deleteRecord(otherRecord);
                    } else {
                        UID = earliestRecord.getUID();
                        repository.deleteRecord(earliestRecord);
                    }
                    break;
            }
            record.setUID(UID);
            // The file name comes straight from the title, so the containment check below rejects
            // a title whose resolved path leaves the records folder.
            record.setFileName(record.getTitle() + ".aac");
            record.setPath(RecordsRepository.getRecordsDirectory() + '/' + record.getFileName());
            record.setDate(recordDate);
            String destinationPath = record.getPath();
            if (!isInRecordsDirectory(destinationPath)) {
                callback.onFail();
                return;
            }

            // now we should move temp_record file to records folder

            FileInputStream in = null;
            FileOutputStream out = null;
            // The copy runs in 1 KiB chunks. The temp file is deleted only after the whole copy
            // has finished; a failed copy keeps it and reports onFail.
            try {
                in = new FileInputStream(sourcePath);
                out = new FileOutputStream(destinationPath);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                File temp = new File(sourcePath);
                temp.delete();
            } catch (FileNotFoundException ex) {
                ex.getMessage();
                callback.onFail();
                return;
            } catch (Exception e) {
                e.getMessage();
                callback.onFail();
                return;
            } finally {
                CoroutineUtils.closeStreams(out, in);
            }


        }
        try {
            // Validation covers moved and pre-existing records alike; on failure the file is
            // removed only when it resolves inside the records folder.
            repository.validateRecord(record);
        } catch (Exception e) {
            e.toString();
            String filePath = record.getPath();
            try {
                if (isInRecordsDirectory(filePath)) {
                    File fileToDelete = new File(filePath);
                    fileToDelete.delete();
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
            callback.onFail();
            return;
        }
        // Append record info to file:
        // [record JSON byte[]][JSON length int][marker byte][signature long]
        RandomAccessFile file = null;
        boolean written;
        try {
            // Opening in rw mode and seeking to the end appends after the audio bytes.
            file = new RandomAccessFile(new File(record.getPath()), "rw");
            file.seek(file.length());
            byte[] bytes = new Gson().toJson(record).getBytes("UTF-8");
            file.write(bytes);
            // The reader works backwards from the end: 4 length bytes, 1 marker byte and 8
            // signature bytes make a 13-byte tail, so a 200-byte JSON starts 213 bytes before the
            // end.
            file.writeInt(bytes.length);
            file.writeByte(100);
            file.writeLong(1234567890L);
            written = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            written = false;
        } catch (IOException e) {
            e.printStackTrace();
            written = false;
        } finally {
            RecordFileReader.closeFile(file);
        }
        // Only a successful write adds the record to the shared list, which is re-sorted newest
        // first and handed to observers with postValue, usable from this worker thread.
        if (written) {
            repository.records.add(record);
            Collections.sort(repository.records, new RecordDateComparator());
            repository.liveRecords.postValue(repository.records);
            callback.onSuccess();
            return;
        }
        callback.onFail();
    }

    // Whether the resolved path lies inside the records folder
    private static boolean isInRecordsDirectory(String path) {
        try {
            String base = new File(RecordsRepository.getRecordsDirectory()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths resolve .. and symbolic links, and the added separator keeps a
            // sibling folder such as records_old from matching; an I/O error counts as outside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}

package app.recording;

import com.google.gson.Gson;
import com.evnovio.belraro.models.MicRecord;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/*
Record reader based on basic structure of file:
  [compressed PCM byte[]][record configuration String byte[]][length int][marker byte][signature long]
Order of file ending is important to be same!
 */
public class RecordFileReader {
    public RandomAccessFile file;

    // internal record instance
    public MicRecord record;
    // Record tech data in internal format
    public byte[] data;
    // offset from file start to data
    public long dataOffset;

    /**
     * Only the trailer is read here. If the last 8 bytes do not match the signature, data stays
     * null. getRecord then throws, and RecordsLoadTask skips the file.
     */
    public RecordFileReader(String path) throws IOException {
        file = new RandomAccessFile(path, "r");
        // The file is closed once the trailer is read, or once reading it fails.
        try {
            long fileLength = file.length();
            // Move to file end position
            file.seek(fileLength - 8);
            long finalization = file.readLong(); // read signature
            if (finalization == 1234567890L) { // check signature
                // signature found, file could be read
                file.seek(fileLength - 13);
                int jsonLength = file.readInt(); // we got configuration length
                dataOffset = fileLength - 13 - jsonLength;
                file.seek(dataOffset);
                data = new byte[jsonLength];
                file.readFully(data);
                file.getFD();
            }
        } finally {
            closeFile(file);
        }
    }

    // Parse static information about file
    public MicRecord getRecord() {
        try {
            // The JSON is parsed once, and later calls return the cached record.
            if (record == null) {
                record = new Gson().fromJson(new String(data, "UTF-8"), MicRecord.class);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return record;
    }

    public static void closeFile(RandomAccessFile file) {
        try {
            if (file != null)
                file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

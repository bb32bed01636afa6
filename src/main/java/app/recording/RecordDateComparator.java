/*
 * Orders MicRecord objects newest first by comparing their getDate values, so sorting with it puts
 * the largest date at index zero; equal dates compare as 0.
 */
package app.recording;

import com.evnovio.belraro.models.MicRecord;

import java.util.Comparator;

/*
 * Comparator for records based on Date in decreasing mode
 * */
public class RecordDateComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        MicRecord record1 = (MicRecord) o1;
        MicRecord record2 = (MicRecord) o2;
        if (record1.getDate() < record2.getDate())
            return 1;
        else if (record1.getDate() > record2.getDate())
            return -1;
        return 0;
    }
}

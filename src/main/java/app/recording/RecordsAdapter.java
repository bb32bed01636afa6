/*
 * Feeds a list of MicRecord objects to an Android list view, filling each row with the title, an
 * mm:ss duration and an indicator that is active for the row whose UID equals selectedUid. Item
 * ids are the row positions.
 */
package app.recording;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnovio.belraro.R;
import com.evnovio.belraro.models.MicRecord;

import java.util.List;
import java.util.Locale;

/*
 * Records List adapter
 * */
public class RecordsAdapter extends BaseAdapter {
    public List<MicRecord> records;
    public LayoutInflater inflater;
    public final Context context;

    // UID of the record shown as active
    public String selectedUid;

    public RecordsAdapter(Context context, List<MicRecord> records) {
        this.records = records;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public Object getItem(int pos) {
        return records.get(pos);
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is, and every field is rewritten below, so no stale content
        // remains.
        if (view == null) {
            view = inflater.inflate(R.layout.records_item, viewGroup, false);
        }

        TextView title = (TextView) view.findViewById(R.id.record_title);
        TextView description = (TextView) view.findViewById(R.id.record_description);
        ImageView playIndicator = (ImageView) view.findViewById(R.id.record_play_indicator);

        MicRecord record = records.get(pos);
        // With selectedUid null every row shows the inactive indicator.
        playIndicator.setImageResource(selectedUid != null && record.getUID().equals(selectedUid) ?
                R.drawable.svg_recorder_indicator_active : R.drawable.svg_recorder_indicator);
        title.setText(record.getTitle());
        // Length is in milliseconds and minutes are not capped at 59: 3700000 ms gives 3700 s, 61
        // minutes and 40 seconds, shown as 61:40.
        long totalSeconds = record.getLength() / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds - 60 * minutes;
        description.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
        return view;
    }
}

/*
 * List adapter for picking an app language. The constructor joins three parallel string-array
 * resources into Language entries, adds them to the adapter and preselects the entry whose name
 * matches the current locale's language code. getView fills each row's title and description and
 * shows the check mark only on the selected row. Clicking a row moves the selection and redraws
 * the list.
 */
package app.language;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnovio.belraro.R;

import java.util.ArrayList;
import java.util.Locale;

public final class LanguageAdapter extends ArrayAdapter<Language> {

    /**
     * Same order as the adapter's items, so a position and selectedIndex refer to the same entry
     * in both.
     */
    public final ArrayList<Language> languages = new ArrayList<>();
    /**
     * -1 means no row is selected, so no check mark is shown.
     */
    public int selectedIndex = -1;

    public LanguageAdapter(final Context context) {
        super(context, R.layout.item_list_language);
        String[] name = context.getResources().getStringArray(R.array.language_name);
        String[] title = context.getResources().getStringArray(R.array.language_title);
        String[] description = context.getResources().getStringArray(R.array.language_description);
        int i = 0;
        // The loop runs over the name array's length, so the title and description arrays must be
        // at least as long or indexing them throws ArrayIndexOutOfBoundsException.
        for (int length = name.length; i < length; i++) {
            languages.add(new Language(name[i], title[i], description[i]));
        }
        addAll(languages);
        Resources resources = context.getResources();
        // getLanguage gives the locale's language code, for example en for an English-US locale,
        // which is then matched against the name entries.
        Locale locale = resources.getConfiguration().locale;
        String languageCode = locale.getLanguage();
        // Last index of the current locale's language in the name list, or -1
        int selected = -1;
        // The search runs from the end, so the last match wins among duplicates: for names [en,
        // ru, en] and code en it selects index 2. If nothing matches, selected stays -1.
        if (languageCode == null) {
            int index = name.length - 1;
            while (true) {
                if (index < 0) {
                    break;
                } else if (name[index] == null) {
                    selected = index;
                    break;
                } else {
                    index--;
                }
            }
        } else {
            int index = name.length - 1;
            while (true) {
                if (index < 0) {
                    break;
                } else if (languageCode.equals(name[index])) {
                    selected = index;
                    break;
                } else {
                    index--;
                }
            }
        }
        selectedIndex = selected;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Language language = getItem(position);
        View convertViewNew = convertView;
        if (convertViewNew == null) {
            // Inflated without a parent, which is why InflateParams is suppressed; the layout's
            // root layout parameters are therefore not applied.
            convertViewNew = LayoutInflater.from(getContext()).inflate(R.layout.item_list_language, null);
        }
        TextView titleText = convertViewNew.findViewById(R.id.tv_title);
        titleText.setText(language.title);
        TextView descriptionText = convertViewNew.findViewById(R.id.tv_description);
        descriptionText.setText(language.description);
        ImageView checkImage = convertViewNew.findViewById(R.id.iv_check);
        checkImage.setVisibility(position != selectedIndex ? View.INVISIBLE : View.VISIBLE);
        // A new listener is set on each bind because recycled rows may have shown another
        // position; it captures this call's position.
        convertViewNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                selectedIndex = position;
                // Rebinding the rows moves the check mark to the new selection; the choice is only
                // stored in selectedIndex.
                notifyDataSetChanged();
            }
        });
        return convertViewNew;
    }
}

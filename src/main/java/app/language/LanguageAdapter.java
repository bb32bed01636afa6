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

import kotlin.jvm.internal.Intrinsics;

/**
 * Lists languages built from three parallel string arrays; selectedIndex is the row that shows the
 * check mark, or -1 for none.
 */
public final class LanguageAdapter extends ArrayAdapter<Language> {

    public final ArrayList<Language> languages = new ArrayList<>();
    public int selectedIndex = -1;

    public LanguageAdapter(final Context context) {
        super(context, R.layout.item_list_language);
        String[] name = context.getResources().getStringArray(R.array.language_name);
        Intrinsics.checkNotNullExpressionValue(name, "context.resources.getStr…ay(R.array.language_name)");
        String[] title = context.getResources().getStringArray(R.array.language_title);
        Intrinsics.checkNotNullExpressionValue(title, "context.resources.getStr…y(R.array.language_title)");
        String[] description = context.getResources().getStringArray(R.array.language_description);
        Intrinsics.checkNotNullExpressionValue(description, "context.resources.getStr…ray.language_description)");
        // All three arrays are read by the same index, so language_title and language_description
        // need at least as many entries as language_name, or this throws
        // ArrayIndexOutOfBoundsException.
        int i = 0;
        for (int length = name.length; i < length; i++) {
            String name2 = name[i];
            Intrinsics.checkNotNullExpressionValue(name2, "name[i]");
            String title2 = title[i];
            Intrinsics.checkNotNullExpressionValue(title2, "title[i]");
            String description2 = description[i];
            Intrinsics.checkNotNullExpressionValue(description2, "description[i]");
            languages.add(new Language(name2, title2, description2));
        }
        // Items are added in name-array order, so an adapter position equals the index into
        // language_name.
        addAll(languages);
        Resources resources = context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
        Locale locale = resources.getConfiguration().locale;
        Intrinsics.checkNotNullExpressionValue(locale, "context.resources.configuration.locale");
        String lowerCase = locale.getLanguage();
        // Last index of the current locale's language in the name list, or -1
        int i2 = -1;
        // With no language code, the search looks for a null name entry instead.
        if (lowerCase == null) {
            int length2 = name.length - 1;
            while (true) {
                if (length2 < 0) {
                    break;
                } else if (name[length2] == null) {
                    i2 = length2;
                    break;
                } else {
                    length2--;
                }
            }
        } else {
            // Searches from the end, so if a code appears twice the later entry is selected; no
            // match leaves -1.
            int length3 = name.length - 1;
            while (true) {
                if (length3 < 0) {
                    break;
                } else if (Intrinsics.areEqual(lowerCase, name[length3])) {
                    i2 = length3;
                    break;
                } else {
                    length3--;
                }
            }
        }
        selectedIndex = i2;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Language item = getItem(position);
        Intrinsics.checkNotNull(item);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(position)!!");
        Language language = item;
        View convertViewNew = convertView;
        if (convertViewNew == null) {
            // Rows are inflated without a parent, which is why the lint check is suppressed.
            convertViewNew = LayoutInflater.from(getContext()).inflate(R.layout.item_list_language, null);
        }
        Intrinsics.checkNotNullExpressionValue(convertViewNew, "convertViewNew");
        TextView textView = convertViewNew.findViewById(R.id.tv_title);
        Intrinsics.checkNotNullExpressionValue(textView, "convertViewNew.tv_title");
        textView.setText(language.title);
        TextView textView2 = convertViewNew.findViewById(R.id.tv_description);
        Intrinsics.checkNotNullExpressionValue(textView2, "convertViewNew.tv_description");
        textView2.setText(language.description);
        ImageView imageView = convertViewNew.findViewById(R.id.iv_check);
        Intrinsics.checkNotNullExpressionValue(imageView, "convertViewNew.iv_check");
        // Only the selected row shows the check; with -1 every row hides it.
        imageView.setVisibility(position != selectedIndex ? View.INVISIBLE : View.VISIBLE);
        // The listener is set again on every bind because recycled rows would otherwise keep an
        // old position. Redrawing clears the previous check.
        convertViewNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });
        return convertViewNew;
    }
}

/*
 * Shows a single-choice list of languages from LanguageAdapter and, on OK, saves the chosen
 * entry's name to the default shared preferences before finishing the activity. The adapter is
 * created in onCreateView and read back from the ListView in onOkClick, so the view must still
 * exist when OK is pressed. Close finishes the activity without saving.
 */
package app.language

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import app.permission.ui.ScreenFragment
import app.permission.ui.ToolbarActivity
import com.evnovio.belraro.R

class LanguageFragment : ScreenFragment() {

    override fun initScreen() {
        val toolbarActivity = activity as ToolbarActivity
        toolbarActivity.configureToolbar(true,
                                         false,
                                         true)
        toolbarActivity.setTitleRes(R.string.tv_support_language)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_language, container,
                                                false)
        val adapter = LanguageAdapter(requireContext())
        var listView = view.findViewById<View>(R.id.lv_language) as ListView
        // Single choice mode lets the list keep at most one checked row.
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView = view.findViewById<View>(R.id.lv_language) as ListView
        listView.adapter = adapter
        return view
    }

    override fun onOkClick() {
        val view  = requireView()
        // Store the selected language, then close the screen
        val listView = view.findViewById<View>(R.id.lv_language) as ListView
        val adapter = listView.adapter as LanguageAdapter
        val position = adapter.selectedIndex
        // A selectedIndex of -1 means nothing was chosen, so language is null, the let block is
        // skipped and nothing is stored, though the activity still finishes; for example index 2
        // stores languages[2].name.
        val language = if(position == -1) null else
            adapter.languages[position].name
        language?.let {
            val sharedPreference = PreferenceManager
                .getDefaultSharedPreferences(requireContext())
            // The name is stored under the literal key "Shared Preference Language"; apply queues
            // the write without blocking the click.
            sharedPreference.edit().putString("Shared Preference Language", it)
                .apply()
        }
        requireActivity().finish()
    }

    override fun onCloseClick() {
        requireActivity().finish()
    }
}

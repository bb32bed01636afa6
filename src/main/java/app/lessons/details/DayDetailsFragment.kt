/*
 * Shows a read-only, numbered list of one lesson day's step titles under that day's title and
 * description. The view model comes from the activity, so onCreateView reads the history list and
 * dayIndex that other screens of the same activity have already set. Closing the screen is handed
 * to the activity's back handling.
 */
package app.lessons.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.lesson.LessonDay
import app.permission.ui.ScreenFragment
import app.player.PlayerViewModel
import com.evnovio.belraro.R

class DayDetailsFragment : ScreenFragment() {
    private lateinit var viewModel: PlayerViewModel
    private var itemTexts: Array<String> = emptyArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        // Scoped to the activity rather than this fragment, so this screen shares one
        // PlayerViewModel instance with the screens that chose the day.
        viewModel = ViewModelProvider(activity).get(PlayerViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_lessons_details_day, container, false)
        // Throws if history has no value yet or if dayIndex is not a valid index into it; this
        // screen assumes both are set before it opens.
        val lessons: MutableList<LessonDay> = viewModel.history.value!!
        val lesson: LessonDay = lessons[viewModel.dayIndex]
        // Step titles ["Warm up", "Listen"] become "1. Warm up" and "2. Listen". A day with no
        // steps gives an empty list.
        itemTexts = Array(lesson.stepTitles.size) { "" }
        for (i in lesson.stepTitles.indices) {
            itemTexts[i] = (i + 1).toString() + ". " + lesson.stepTitles[i]
        }

        // This constructor has no text view id, so the ArrayAdapter needs item_list_detailed_day
        // to be a plain TextView.
        val adapter: ArrayAdapter<String> = ArrayAdapter<String>(
            requireContext(),
            R.layout.item_list_detailed_day,
            itemTexts
        )

        val listView: ListView = view.findViewById<ListView>(R.id.lv_sounds)
        listView.setAdapter(adapter)

        view.findViewById<TextView>(R.id.tv_day_title).apply {
            text = lesson.title
        }

        view.findViewById<TextView>(R.id.tv_day_description).apply {
            text = lesson.description
        }

        return view
    }

    override fun onViewDestroyed() {
    }

    override fun initScreen() {
    }

    public override fun onStart() {
        super.onStart()
    }

    public override fun onCloseClick() {
        // Closing works like the system back button, so the fragment back stack decides which
        // screen shows next.
        requireActivity().onBackPressed()
    }
}

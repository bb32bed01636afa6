/*
 * Screen offering two companion apps: tapping a row opens that app if it is installed, and
 * otherwise opens its store page through a market URI. onCreateView inflates the layout, sets both
 * title sizes for the Tamil locale and gives each row an OurAppsClickListener with index 0 or 1.
 * The listener keeps a reference to the fragment and reads its package-name fields only at click
 * time.
 */
package app.ui.ourapps

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.permission.ui.ScreenFragment
import app.permission.ui.ToolbarActivity
import com.evnovio.belraro.R

class OurAppsFragment : ScreenFragment() {
    // Index 0 opens the video app, index 1 the music app
    class OurAppsClickListener : View.OnClickListener {
        private val index : Int
        private val fragment: OurAppsFragment

        /**
         * Keeps the fragment so onClick can reach its activity's package manager and its package
         * fields; the listener lives as long as the row view that holds it.
         */
        constructor(index: Int, fragment: OurAppsFragment) : super() {
            this.index = index
            this.fragment = fragment
        }

        override fun onClick(v: View) {
            when (index) {
                0 -> {
                    val activity = fragment.requireActivity()
                    // getLaunchIntentForPackage returns null when no launchable activity for that
                    // package is installed, and that null is what selects the store fallback.
                    var intent = activity.packageManager
                        .getLaunchIntentForPackage(fragment.videoPackage)
                    if (intent == null) {
                        intent = Intent(Intent.ACTION_VIEW)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.data = Uri.parse("market://details?id="+
                                    fragment.videoPackage)
                    } else {
                            // NEW_TASK is added on both paths, so the other app starts in its own
                            // task rather than in this one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    fragment.startActivity(intent)
                }
                1 -> {
                    val activity = fragment.requireActivity()
                    // Same steps as index 0, using musicPackage for both the launch lookup and the
                    // market URI.
                    var intent = activity.packageManager
                        .getLaunchIntentForPackage(fragment.musicPackage)
                    if (intent == null) {
                        intent = Intent(Intent.ACTION_VIEW)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.data = Uri.parse("market://details?id="+
                                    fragment.musicPackage)
                    } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    fragment.startActivity(intent)
                }
                else -> throw NullPointerException()
            }
            }
    }

    /**
     * Each package name serves both to find the installed app and to build its store link.
     */
    val videoPackage = "com.evnovio.petralexvideo"
    val musicPackage = "com.evnovio.petralexmusic"

    override fun initScreen() {
        val toolbarActivity = activity as ToolbarActivity
        toolbarActivity.configureToolbar(true,
                                 false,
                                 false)
        toolbarActivity.setTitleRes(R.string.tv_service_title)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_our_apps, container,
                                             false)
        val resources = requireContext().resources
        val configuration = resources.configuration
        // Tamil locale uses a fixed title text size
        if (configuration.locale.language == "ta") {
            var textView = view.findViewById<View>(R.id.tv_youtube_title) as TextView
            // setTextSize with a plain float uses sp, so both titles become 18sp and still follow
            // the user's font scale.
            textView.textSize = 18f
            textView = view.findViewById<View>(R.id.tv_music_title) as TextView
            textView.textSize = 18f
        }
        var layout = view.findViewById<View>(R.id.layout_video)
        // The index given here selects the branch in OurAppsClickListener.onClick; any index other
        // than 0 or 1 would throw NullPointerException on click.
        layout.setOnClickListener(OurAppsClickListener(0, this))
        layout = view.findViewById<View>(R.id.layout_music)
        layout.setOnClickListener(OurAppsClickListener(1, this))
        return view
    }

    override fun onCloseClick() {
        requireActivity().finish()
    }
}

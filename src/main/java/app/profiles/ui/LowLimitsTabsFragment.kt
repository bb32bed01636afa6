/*
 * Hosts the limits editor for the profile held in ProfileEditViewModel. It shows one
 * EarLimitsFragment page per tested ear in a ViewPager, with tabs only when both ears were tested.
 * On creation it stops the effect's profile and the recorder. When its view is built, it sets
 * device volume to maximum, which the pages require before they track a slider drag. The save
 * button stores the shared profile through ProfileStore and then leaves the screen.
 */
package app.profiles.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.audio.volume.VolumeController
import app.permission.ui.ScreenFragment
import app.permission.ui.ToolbarActivity
import app.profile.ProfileStore
import com.google.android.material.tabs.TabLayout
import com.evnovio.belraro.R
import com.evnovio.belraro.models.profile.Profile
import com.evnovio.belraro.ndk.MediaManager

/**
 * Screen - edit and save limits (loudness) of profile.
 */
class LowLimitsTabsFragment : ScreenFragment() {

    private lateinit var sharedViewModel: ProfileEditViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MediaManager.INSTANCE.belraroEffect.stopProfile()
        MediaManager.INSTANCE.belraroRecorder.stopRecorder()

        // This is the same activity-scoped instance the ear pages fetch, so the profile saved
        // below is the one they read their limits from.
        sharedViewModel = ViewModelProvider(requireActivity()).get(ProfileEditViewModel::class.java)
    }

    override fun onViewDestroyed() {}

    override fun initScreen() {
        val toolbarActivity = activity as ToolbarActivity?
        toolbarActivity!!.configureToolbar(true, false, false)
        toolbarActivity.setTitleRes(R.string.toolbar_title_low_limits)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_low_limits, container, false)

        val viewPager = view.findViewById<View>(R.id.viewPager) as ViewPager
        val tabLayout = view.findViewById<View>(R.id.tabLayout) as TabLayout

        // testEar must be non-null; the when covers all three TestedEars cases and decides how
        // many pages exist.
        val testEar = sharedViewModel.profile!!.testEar
        val adapter =
                when (testEar!!) {
                    Profile.TestedEars.BOTH -> {
                        // Tab labels come from the adapter's getPageTitle; with a single ear, the
                        // tab strip is hidden instead.
                        tabLayout.setupWithViewPager(viewPager)//apply tabs only when both ears are tested

                        BothEarsAdapter(childFragmentManager)
                    }

                    Profile.TestedEars.ONLY_LEFT -> {
                        tabLayout.visibility = View.GONE
                        LeftEarAdapter(childFragmentManager)
                    }

                    Profile.TestedEars.ONLY_RIGHT -> {
                        tabLayout.visibility = View.GONE
                        RightEarAdapter(childFragmentManager)
                    }
                }
        viewPager.adapter = adapter

        val saveButton = view.findViewById<View>(R.id.btn_save) as Button
        saveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Saves before leaving, whereas onCloseClick leaves without calling saveProfile.
                ProfileStore.instance.saveProfile(sharedViewModel.profile!!)
                requireActivity().onBackPressed()
            }
        })

        val volumeController = VolumeController.instance
        // Raised to maximum each time the view is built, so the pages' volume check passes unless
        // the user lowers it afterwards.
        volumeController.setVolume(volumeController.maxVolume)

        return view
    }

    override fun onCloseClick() {
        requireActivity().onBackPressed()
    }

    /* -------------------------------------------------------------------------------------------
     *  VIEW PAGER - TABS
    --------------------------------------------------------------------------------------------*/

    internal inner class BothEarsAdapter(supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager) {

        /**
         * Position 0 is the left ear and 1 the right, matching the indices forEar accepts.
         */
        private val titles = arrayOf(getString(R.string.tab_title_left_ear), getString(R.string.tab_title_right_ear))

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        /**
         * The pager calls this only for pages its fragment manager does not already hold; forEar
         * keeps the ear in the arguments, so restored pages keep it.
         */
        override fun getItem(earIndex: Int): Fragment {
            return EarLimitsFragment.forEar(earIndex)
        }
    }

    internal inner class LeftEarAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return 1
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return getString(R.string.tab_title_left_ear)
        }

        /**
         * Position is ignored because the single page is always the left ear.
         */
        override fun getItem(position: Int): Fragment {
            return EarLimitsFragment.forEar(0)
        }
    }

    internal inner class RightEarAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return 1
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return getString(R.string.tab_title_right_ear)
        }

        /**
         * Position is ignored because the single page is always the right ear.
         */
        override fun getItem(position: Int): Fragment {
            return EarLimitsFragment.forEar(1)
        }
    }
}

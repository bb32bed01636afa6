package app.hearing

import android.os.Bundle
import app.permission.ui.ToolbarActivity
import app.profile.Settings
import com.evnovio.belraro.R

/**
 * Hosts the hearing test, then the save screen, then the audiogram. The settings' advanced-test
 * switch picks the staircase test (HearingTestFragment) or the rising-tone one (HearingTestFragment2).
 */
class HearingTestActivity : ToolbarActivity(), HearingTestActivity.Companion.HearingTestEventListener,
    SaveProfileFragment.SaveProfileCallbacks {

    companion object {
        interface HearingTestEventListener : HearingTestHost
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_hearing_test)
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showFragment(if (Settings.instance.advancedTest.value == true) HearingTestFragment() else HearingTestFragment2(), false)
        }
    }

    override fun onTestFinished() = showFragment(SaveProfileFragment(), false)

    override fun onTestAborted() = finish()

    override fun onProfileSaved() = showFragment(GraphProfileFragment(), false)

    override fun onAbortSave() = finish()
}

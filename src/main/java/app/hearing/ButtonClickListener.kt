/*
 * Handles the three buttons of the hearing test by reading and changing the fragment's shared test
 * state. A response click stops the current tone and takes its ear and level from the result.
 * "Heard" lowers the level and "not heard" raises it. A threshold is written into the profile
 * after two direction changes, or when a level bound is reached. The fragment then finishes, or
 * advances to the next ear or frequency step, which resets ascending and reversalCount. The start
 * button switches from noise monitoring to the test, unless the audio router reports route 0.
 */
package app.hearing

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.audio.route.AudioRouter
import app.brararen.ProfileIcons
import belraro.audio.ToneGenerator
import com.evnovio.belraro.R
import com.evnovio.belraro.gui.customView.ProgressTestView

class ButtonClickListener(val button: Int, val fragment: HearingTestFragment): View.OnClickListener {

    // button: 0 = tone heard, 1 = tone not heard, 2 = start test
    override fun onClick(v: View?) {

        when (button) {
            // If stop returns null, the click does nothing.
            0 -> { val tone = fragment.tonePlayer.stop()

                if (tone != null) {
                    var frequencyIndex = tone.index
                    val ear = tone.ear
                    var decibel = tone.db

                    // A "heard" after a "not heard" counts as a reversal; repeated "heard" clicks
                    // keep ascending true and add nothing.
                    if (!fragment.ascending) {
                        fragment.reversalCount += 1
                        fragment.ascending = true
                    }

                    // Two reversals end this step. Trace from -55: heard gives -65; not heard
                    // gives reversal 1 and -60; heard gives reversal 2 and stores -62.5.
                    if (fragment.reversalCount == 2) {
                        frequencyIndex = fragment.getFrequencyIndex()

                        decibel -= 2.5

                        if (decibel <= -90) {
                            decibel = -90.0
                        }

                        if (ear == ToneGenerator.Ear.LEFT) {
                            fragment.profile.left[frequencyIndex] = decibel
                        }
                        else {
                            fragment.profile.right[frequencyIndex] = decibel
                        }

                        // Finishing is chosen only when progress already equals the view's max;
                        // otherwise the next step starts at -55.
                        if (fragment.view!!.findViewById<ProgressTestView>(R.id.progress_test_view).progress == fragment.view!!.findViewById<ProgressTestView>(R.id.progress_test_view).max)
                            fragment.onTestFinished()
                        else
                            fragment.advanceProgress(true)
                    }
                    else if (decibel == -90.0) {
                        // At the -90 floor a "heard" cannot go lower, so -90 is stored without
                        // waiting for reversals.
                        frequencyIndex = fragment.getFrequencyIndex()

                        if (ear == ToneGenerator.Ear.LEFT) {
                            fragment.profile.left[frequencyIndex] = -90.0
                        }
                        else {
                            fragment.profile.right[frequencyIndex] = -90.0
                        }

                        if (fragment.view!!.findViewById<ProgressTestView>(R.id.progress_test_view).progress == fragment.view!!.findViewById<ProgressTestView>(R.id.progress_test_view).max)
                            fragment.onTestFinished()
                        else
                            fragment.advanceProgress(true)
                    }
                    else {
                        // Descends in 10 dB steps clamped at -90, then replays the same frequency
                        // and ear at the new level.
                        decibel -= 10

                        if (decibel <= -90) decibel = -90.0

                        fragment.tonePlayer.start(frequencyIndex, ear, decibel)
                        fragment.showDecibelLevel(decibel)
                    }
                }

            }
            1 -> { val tone = fragment.tonePlayer.stop()

                if (tone != null) {
                    val frequencyIndex = tone.index
                    val ear = tone.ear
                    var decibel = tone.db

                    // Mirrors the heard branch: the first "not heard" after heard responses is a
                    // reversal.
                    if (fragment.ascending) {
                        fragment.reversalCount += 1
                        fragment.ascending = false
                    }

                    // At the 0 ceiling an unheard tone is stored as 0 at once; the reversal count
                    // is checked only on heard clicks.
                    if (decibel == 0.0) {
                        val freq = fragment.getFrequencyIndex()

                        if (ear == ToneGenerator.Ear.LEFT) {
                            fragment.profile.left[freq] = 0.0
                        } else {
                            fragment.profile.right[freq] = 0.0
                        }

                        if (fragment.view!!.findViewById<ProgressTestView>(R.id.progress_test_view).progress == fragment.view!!.findViewById<ProgressTestView>(R.id.progress_test_view).max)
                            fragment.onTestFinished()
                        else
                            fragment.advanceProgress(true)
                    }
                    else {
                        // Ascends in 5 dB steps capped at 0, e.g. -60 becomes -55.
                        decibel += 5

                        if (decibel >= 0) decibel = 0.0

                        fragment.tonePlayer.start(frequencyIndex, ear, decibel)
                        fragment.showDecibelLevel(decibel)
                    }
                }
            }
            // Route 0 opens the headset-missing prompt and leaves the test idle.
            2 -> { if (AudioRouter.instance.route == 0) {
                    ProfileIcons.openHeadsetMissing(fragment.requireContext())
            }
                else {
                    // Noise monitoring stops before the first tone. Progress goes from 0 to 1,
                    // which selects the left ear and frequencyIndices[0].
                    fragment.testing = true
                    fragment.noiseRecorder.stop()
                    fragment.animationLeft.mutate()
                    fragment.view!!.findViewById<ImageView>(R.id.iv_headphones).apply { setImageDrawable(fragment.animationLeft) }
                    fragment.animationLeft.start()
                    fragment.view!!.findViewById<ConstraintLayout>(R.id.layout_noise_level).visibility = View.INVISIBLE
                    fragment.view!!.findViewById<ConstraintLayout>(R.id.layout_buttons).visibility = View.VISIBLE
                    fragment.advanceProgress(true) }}
            else -> throw NullPointerException()
        }
    }
}

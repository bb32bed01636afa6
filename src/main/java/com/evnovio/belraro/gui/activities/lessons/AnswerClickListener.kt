package com.evnovio.belraro.gui.activities.lessons

import android.view.View
import android.widget.ImageView

class AnswerClickListener(private val imageView: ImageView, private val activity: TestSoundActivity, imagePaths: ArrayList<*>) : View.OnClickListener {

    override fun onClick(v: View?) {
        // An answer can only be chosen after the sound was played.
        if (!activity.hasListened) return

        // The tag is the view's position set in TestSoundActivity. The activity holds the
        // selection and redraws the alphas.
        val clickedIndex = imageView.tag as Int
        activity.selectedIndex = clickedIndex
        activity.updateAlphas()
    }
}

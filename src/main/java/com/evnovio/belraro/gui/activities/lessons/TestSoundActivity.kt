/*
 * Runs a four-choice listening test in which four images come from the "image_path" extra and the
 * sound to match is taken from "sound_path" at a randomly drawn index. The listen button loads
 * that sound into the decoder player, whose state callback starts playback, and sets hasListened.
 * Only after that does AnswerClickListener record taps into selectedIndex and call updateAlphas.
 * The check button compares selectedIndex with correctIndex and shows a result dialog whose only
 * button leaves the screen. Each image's view tag is its position, 0 to 3, which ties it to the
 * same index in both lists.
 */
package com.evnovio.belraro.gui.activities.lessons

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import app.permission.ui.LocalizedActivity
import app.player.decoder.DecoderEventListener
import app.player.decoder.PlaybackState
import app.player.decoder.DecoderPlayer as Player
import app.player.decoder.event.DecoderErrorEvent
import com.evnovio.belraro.R
import org.jetbrains.anko.alert
import java.util.Random

class TestSoundActivity : LocalizedActivity() {

    /**
     * -1 means no choice yet: the check button ignores presses and updateAlphas dims every image,
     * since no tag equals -1.
     */
    var selectedIndex = -1
    var hasListened = false
    /**
     * Drawn once per activity instance, from 0 to 3, and used as the index into soundPaths and as
     * the answer key.
     */
    val correctIndex = Random().nextInt(4)
    lateinit var imageViews: Array<ImageView>
    lateinit var player: Player
    lateinit var imageTopLeft: ImageView
    lateinit var imageTopRight: ImageView
    lateinit var imageBottomLeft: ImageView
    lateinit var imageBottomRight: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_lessons_test_sound)
        super.onCreate(savedInstanceState)

        // Both extras must be lists with at least four String entries; a missing extra or a
        // shorter list fails with an exception below.
        val imagePaths = intent.extras?.get("image_path") as ArrayList<*>
        val soundPaths = intent.extras?.get("sound_path") as ArrayList<*>

        imageTopLeft = findViewById(R.id.iv_tl)
        imageTopRight = findViewById(R.id.iv_tr)
        imageBottomLeft = findViewById(R.id.iv_bl)
        imageBottomRight = findViewById(R.id.iv_br)

        imageViews = arrayOf(
            imageTopLeft, imageTopRight,
            imageBottomLeft, imageBottomRight
        )

        // Tags run 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, matching the order of
        // imagePaths.
        imageViews.forEachIndexed { index, imageView ->
            imageView.tag = index
            imageView.setImageURI(Uri.parse(imagePaths[index] as String))
            imageView.setOnClickListener(AnswerClickListener(imageView, this, imagePaths))
        }

        // The callback reads player lazily, so by the time any state arrives the lateinit field is
        // already assigned.
        player = Player(object : DecoderEventListener {
            override fun onStateChanged(state: PlaybackState) {
                when (state.state) {
                    6, 0, 1 -> {}
                    // Only state value 2 starts playback after a load; every other value, and
                    // null, is ignored.
                    2 -> player.play()
                    3, 4, 5 -> {}
                    null -> {}
                }
            }

            override fun onPosition(position: Long) {}
            override fun onError(event: DecoderErrorEvent) {}
        },null)

        findViewById<Button>(R.id.btn_listen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each press reloads the same sound, and hasListened turns true at once, not when
                // playback ends.
                player.load(soundPaths[correctIndex] as String)
                hasListened = true
            }
        })

        findViewById<Button>(R.id.btn_check).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (selectedIndex == -1) return

                val isCorrect = selectedIndex == correctIndex
                val resultText = if (isCorrect) getString(R.string.ad_lessons_test_sound_good) else
                    getString(R.string.ad_lessons_test_sound_bad)

                // Example: with correctIndex 2, tapping bottom-left (tag 2) shows the good text;
                // the dialog cannot be dismissed except by its button, which goes back.
                alert {
                    title = resultText
                    isCancelable = false
                    positiveButton(android.R.string.yes) { onBackPressed() }
                }.show()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // On first display nothing is selected, so all four images start at 0.6.
        updateAlphas()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        player.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // However the screen goes (not only by back), the sound stops and the decoder lets go.
        player.stop()
    }

    // The selected answer is shown fully opaque, the others dimmed.
    fun updateAlphas() {
        for (imageView in imageViews) {
            val index = imageView.tag as Int
            // Example: with selectedIndex 1, top-right gets 1.0 and the other three 0.6.
            imageView.alpha = if (index == selectedIndex) 1f else 0.6f
        }
    }
}

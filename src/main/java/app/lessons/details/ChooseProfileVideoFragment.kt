package app.lessons.details

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.media.ThumbnailUtils
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.lesson2.LessonStorage
import app.permission.ui.ScreenFragment
import app.player.ProgressListener
import app.player.PlayerViewModel as SharedViewModel
import app.ui.carousel.ProfileFragment as CarouselImageProfileFragment
import app.ui.carousel.CarouselPageTransformer
import app.ui.carousel.CarouselPagerAdapter
import com.evnovio.belraro.R
import java.io.File

/**
 * Profile carousel with a record button that shows the saved video for the day stored in dayIndex.
 */
class ChooseProfileVideoFragment : ScreenFragment() {
    lateinit var videoListener: ProgressListener
    lateinit var sharedViewModel: SharedViewModel
    var viewPager: ViewPager? = null
    lateinit var recordButton: ImageButton
    var awaitingSelection = false
    var profileAdapter: CarouselPagerAdapter<CarouselImageProfileFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedViewModel = ViewModelProvider(requireActivity()).get(SharedViewModel::class.java)
        sharedViewModel.profiles.observe(this, {
            it?.let { profiles ->
                val fragmentsList: MutableList<CarouselImageProfileFragment> = mutableListOf<CarouselImageProfileFragment>()
                for (i in 0 until profiles.size) {
                    val page = CarouselImageProfileFragment.newInstance(i, 1, profiles[i],
                        ChooseProfileVideoClickListener(this))
                    fragmentsList.add(page)
                }
                profileAdapter = CarouselPagerAdapter(childFragmentManager, fragmentsList)
                viewPager?.adapter = profileAdapter
                // With no profiles the flow stops immediately.
                if (profiles.isEmpty()) {
                    videoListener.onShowLessonMenu()
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        videoListener = context as ProgressListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_choose_profile_video, container, false)
        viewPager = view.findViewById(R.id.viewpager_carousel)
        viewPager!!.setPageTransformer(false, CarouselPageTransformer())
        viewPager!!.offscreenPageLimit = 4
        viewPager!!.adapter = profileAdapter
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Once scrolling settles after a request, the shown page becomes profileIndex and
                // onTick fires once.
                if (awaitingSelection && state == ViewPager.SCROLL_STATE_IDLE) {
                    sharedViewModel.profileIndex = viewPager!!.currentItem
                    videoListener.onTick()
                    awaitingSelection = false
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                    positionOffsetPixels: Int) = Unit

            override fun onPageSelected(position: Int) = Unit
        })
        recordButton = view.findViewById(R.id.btn_record_video)
        recordButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                videoListener.onShowSettings()
            }
        })
        val storage = LessonStorage.instance
        // The path is looked up with dayIndex + 1, so page 0 uses video 1.
        val file = File(storage.getVideoPath(sharedViewModel.dayIndex + 1 ))
        if (file.exists()) {
            // show the recorded video's thumbnail cropped to a circle
            val image = ThumbnailUtils.createVideoThumbnail(storage.getVideoPath(sharedViewModel
                .dayIndex + 1), MediaStore.Video.Thumbnails.MINI_KIND)!!
            val w = image.width
            val h = image.height
            // Square output of the thumbnail's shorter side. Everything outside the circle stays
            // transparent.
            val side = minOf(w, h)
            val roundThumbnail = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
            val canvas= Canvas(roundThumbnail)
            val paint = Paint();
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242.toInt());
            val centre =  side / 2 ;
            // The circle has radius side / 2 and is centred in the square, so it touches all four
            // edges.
            canvas.drawCircle(centre.toFloat(), centre.toFloat(), (side / 2).toFloat(), paint);
            // SRC_IN keeps the thumbnail's pixels only where the circle was drawn.
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The image is shifted by half its overhang to centre it. A 96×128 frame moves up 16,
            // cropping 16 pixels top and bottom; a 128×96 one moves left 16.
            canvas.drawBitmap(image, -( (w - side) / 2).toFloat(), -( (h - side) / 2).toFloat(), paint)
            recordButton.setImageBitmap(roundThumbnail)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (sharedViewModel.profileIndex != -1) {
            viewPager!!.setCurrentItem(sharedViewModel.profileIndex)
        }
    }

    override fun onViewDestroyed() = Unit

    /**
     * Reading handleBackPress has a side effect: it stops the flow. It always returns true.
     */
    override fun handleBackPress(): Boolean {
            videoListener.onShowLessonMenu()
            return true
        }

    override fun onCloseClick() {
        videoListener.onShowLessonMenu()
    }

    override fun initScreen() = Unit
}

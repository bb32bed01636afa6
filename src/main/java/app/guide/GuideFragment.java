/*
 * Shows one page of a four-page help guide, chosen by videoType from 0 to 3. All pages in an
 * activity share one GuideViewModel, so when its currentPage changes, every page's observer runs.
 * Only the page whose videoType matches animates in, and the others reset. onCreateView builds the
 * layout and stores the views the observer later animates, and LiveData delivers to this observer
 * only once the fragment is started, after those views exist. Pages 0 and 3 show a still image,
 * page 0 also fades in a headphones layout, and the other types play a bundled video.
 */
package app.guide;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.evnovio.belraro.R;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

public final class GuideFragment extends Fragment {
    /**
     * String ids for each page's title, indexed by videoType, so videoType must lie in 0 to 3 or
     * onCreateView throws.
     */
    public final int[] helpNames = new int[]{R.string.help_0, R.string.help_1, R.string.help_2, R.string.help_3};
    public GuideViewModel viewModel;
    public float density;
    /**
     * Pixel offset the title slides down by when its page is shown.
     */
    public int textOffset;

    public VideoView videoView;
    public View headphonesLayout;
    public View videoLayout;
    public TextView nameText;
    public int videoType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Resources res = getResources();
        density = res.getDisplayMetrics().density;
        textOffset = getResources().getDimensionPixelSize(R.dimen.distance_down_text);

        // Scoping the provider to the host activity rather than to this fragment gives every guide
        // page the same GuideViewModel instance.
        FragmentActivity host = requireActivity();
        ViewModelProvider provider = new ViewModelProvider(host);

        viewModel = provider.get(GuideViewModel.class);

        viewModel.currentPage.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer page) {
                // A null page or another page's number takes the else branch, which stops this
                // page's animations and playback.
                if ((page != null) && (page == videoType)) {
                    videoLayout.animate().translationY(0f).setDuration(1000).setStartDelay(700).start();
                    nameText.animate().translationY(textOffset).setDuration(1000).setStartDelay(700).start();

                    String uriPath;
                    Uri video;
                    switch (videoType) {

                        case 0:
                            // Alpha is reset first so the headphones fade in from invisible each
                            // time page 0 is reopened, starting two seconds in, after the slide
                            // has begun.
                            headphonesLayout.setAlpha(0f);
                            headphonesLayout.animate().alpha(1f).setDuration(1500).setStartDelay(2000).start();

                            break;

                        case 3:

                            break;

                        default:
                            // Videos follow the name belraro_<videoType>, so type 2 plays
                            // raw/belraro_2.
                            uriPath = "android.resource://" + requireActivity().getPackageName() + "/raw/belraro_" + videoType;
                            video = Uri.parse(uriPath);
                            videoView.setVideoURI(video);
                            videoView.start();
                    }
                } else {
                    switch (videoType) {
                        case 0:
                            headphonesLayout.animate().cancel();
                            break;

                        case 3:
                            break;

                        default:
                            videoView.stopPlayback();
                    }
                    videoLayout.animate().cancel();
                    // Puts the video area back 500 dp above its rest position, for example -1000
                    // px at density 2.0, ready to slide in again.
                    videoLayout.setTranslationY(-500 * density);

                    nameText.animate().cancel();
                    nameText.setTranslationY(0);
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        switch (videoType) {
            case 0:
                view = inflater.inflate(R.layout.fragment_video_guide_local_zero, null);
                headphonesLayout = view.findViewById(R.id.layout_headphones);

                final ImageView icon = view.findViewById(R.id.iv_telephone);
                icon.setImageDrawable(getResources().getDrawable(R.drawable.png_telephone, null));

                break;

            case 3:
                view = inflater.inflate(R.layout.fragment_video_guide_local_zero, null);
                headphonesLayout = view.findViewById(R.id.layout_headphones);

                final ImageView courseIcon = view.findViewById(R.id.iv_telephone);
                courseIcon.setImageDrawable(getResources().getDrawable(R.drawable.png_telephone_course, null));

                break;

            default:
                view = inflater.inflate(R.layout.fragment_video_guide_local, null);
                videoView = view.findViewById(R.id.videoView);

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public final void onPrepared(MediaPlayer mp) {
                        // Pages 1 and 2 repeat their video until the page is left, and any other
                        // video type plays once.
                        if (videoType == 1 || videoType == 2) {
                            mp.setLooping(true);
                        } else {
                            mp.setLooping(false);
                        }
                    }
                });
        }

        videoLayout = view.findViewById(R.id.layout_video);
        // Starts hidden above, and the observer slides it to 0 when this page becomes current.
        videoLayout.setTranslationY(-500 * density);

        nameText = view.findViewById(R.id.tv_name_help);
        nameText.setText(helpNames[videoType]);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

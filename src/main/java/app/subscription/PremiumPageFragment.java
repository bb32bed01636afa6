/*
 * One page of the premium carousel, showing the title, description and image for its pageIndex
 * from PremiumPageData, with a play/pause button. The button hands pageIndex to the
 * onClickPlayPause callback. A shared MutableLiveData holding the playing page's index drives the
 * icon: the PlayStateObserver registered in newInstance receives its changes, and onResume
 * re-reads it. Pages must be built through newInstance, since the fields are set only there.
 */
package app.subscription;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.customView.MoveGifView;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PremiumPageFragment extends Fragment {

    /**
     * Shared by all pages; null or another page's index means this page isn't playing.
     */
    public MutableLiveData<Integer> indexPlayingPage;
    public int pageIndex;
    public Function1<? super Integer, Unit> onClickPlayPause;

    public static final PremiumPageFragment newInstance(int pageIndex,
                                                        MutableLiveData<Integer> indexPlayingPage,
                                                        Function1<? super Integer, Unit> onClickPlayPause) {
        final PremiumPageFragment fragment = new PremiumPageFragment();
        fragment.pageIndex = pageIndex;
        fragment.onClickPlayPause = onClickPlayPause;
        fragment.indexPlayingPage = indexPlayingPage;
        // The fragment is the lifecycle owner, so the observer receives values only while the
        // fragment is at least started, and it is removed when the fragment is destroyed.
        indexPlayingPage.observe(fragment, new PlayStateObserver<>(pageIndex, fragment));
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Integer indexPlaying = indexPlayingPage.getValue();
        // The null check comes first because comparing a null Integer with the int pageIndex would
        // unbox it and throw. Example: value 2 on page 2 shows pause; value 2 on page 0, or null,
        // shows play.
        if (indexPlaying == null || indexPlaying != pageIndex) {
            // Before onCreateView, or after the view is gone, there is no button to update.
            if (getView() != null) {
                ImageButton btnPlayPause = getView().findViewById(R.id.btn_play_pause);
                if (btnPlayPause != null) {
                    btnPlayPause.setImageResource(R.drawable.svg_premium_play);
                }
            }
        } else {
            if (getView() != null) {
                ImageButton btnPlayPause = getView().findViewById(R.id.btn_play_pause);
                if (btnPlayPause != null) {
                    btnPlayPause.setImageResource(R.drawable.svg_premium_pause);
                }
            }
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflated without a parent, hence the suppressed lint warning; layout params that a
        // container would supply are not applied to the root.
        View root = inflater.inflate(R.layout.fragment_subscription_page, null);

        TextView tvTitle = root.findViewById(R.id.tv_premium_title);
        // pageIndex must be 0 to 8 to stay inside the PremiumPageData arrays.
        tvTitle.setText(PremiumPageData.titles[pageIndex]);

        TextView tvDescription = root.findViewById(R.id.tv_premium_description);
        tvDescription.setText(PremiumPageData.descriptions[pageIndex]);

        MoveGifView ivImage = root.findViewById(R.id.move_gif_view);
        ivImage.setResourceId(PremiumPageData.gifResourceIds[pageIndex]);

        ImageButton btnPlayPause = root.findViewById(R.id.btn_play_pause);
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The click only reports pageIndex; this fragment doesn't change the icon itself
                // at this point.
                onClickPlayPause.invoke(pageIndex);
            }
        });
        return root;
    }
}

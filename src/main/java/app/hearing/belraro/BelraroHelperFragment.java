/*
 * Shows a tap-through tutorial over inactive copies of the test controls, with an animated hand
 * cursor that moves in a loop over the screen. The host activity is attached as a
 * HelperFinishListener in onAttach. onCreateView wires the views and a whole-screen tap handler
 * whose counter steps through hints. The first tap also sets finished, which stops the cursor loop
 * from restarting. The fourth tap hands control back to the host.
 */
package app.hearing.belraro;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import app.permission.ui.PermissionFragment;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.customView.BalanceHeadsetView;

public class BelraroHelperFragment extends PermissionFragment {

    public TextView centerMessage, bottomMessage;

    public Button backButton, listenButton, nextButton;

    /**
     * Number of taps on the screen so far; it picks the tutorial step in the click handler.
     */
    public int tapCount = 0;

    /**
     * Set on the first tap; the animation end callback reads it to stop restarting the cursor
     * loop.
     */
    public boolean finished = false;

    public View handView;

    public BalanceHeadsetView balanceView;

    public HelperFinishListener listener;

    public interface HelperFinishListener {
        void onHelperFinished();
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        // The host activity must implement HelperFinishListener, or this cast throws a
        // ClassCastException.
        listener = (HelperFinishListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Wczytywanie widoków z pliku XML
        View rootView = inflater.inflate(R.layout.fragment_belraro_helper, container, false);

        centerMessage = rootView.findViewById(R.id.tv_help_message_center);
        bottomMessage = rootView.findViewById(R.id.tv_help_message_bottom);
        backButton = rootView.findViewById(R.id.btn_back_frequency_fake);
        listenButton = rootView.findViewById(R.id.btn_listen_standard_fake);
        nextButton = rootView.findViewById(R.id.btn_next_frequency_fake);

        // The tutorial's status bar color; only the fourth tap sets it back to the app's normal
        // color.
        requireActivity().getWindow().setStatusBarColor(getResources().getColor (R.color.color_helper_status_bar));

        ViewGroup screen = rootView.findViewById(R.id.belraro_helper_screen);
        // The handler uses balanceView and handView, which are assigned further down; this is fine
        // because taps only arrive after onCreateView has returned.
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCount++;
                // Each tap swaps which inactive control is visible and shows the next hint. Taps
                // after the fourth match no case and do nothing, so onHelperFinished is called at
                // most once per view.
                switch(tapCount) {

                    case 1:
                        finished = true;
                        bottomMessage.setVisibility(View.INVISIBLE);
                        balanceView.setVisibility(View.INVISIBLE);
                        handView.setVisibility(View.INVISIBLE);
                        listenButton.setVisibility(View.VISIBLE);
                        centerMessage.setText(R.string.belraro_hint_2);
                        break;
                    case 2:
                        listenButton.setVisibility(View.INVISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        centerMessage.setText(R.string.belraro_hint_3);
                        break;
                    case 3:
                        backButton.setVisibility(View.INVISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        // The next button is shown but cannot be pressed, so tapping the screen
                        // still advances the tutorial.
                        nextButton.setEnabled(false);
                        centerMessage.setText(R.string.belraro_hint_4);
                        break;
                    case 4:
                        listener.onHelperFinished();
                        requireActivity().getWindow().setStatusBarColor (getResources().getColor (R.color.colorStatusBar));
                        break;
                }
            }
        });

        // Balancer disabled and locked
        balanceView = rootView.findViewById(R.id.balance_view_fake);
        balanceView.setSavedLevels(-1000, -1000);
        balanceView.setEnabled(false);

        // Animated cursor
        handView = rootView.findViewById(R.id.iv_hand);
        PointF points[];
        // Screen width in dp picks the coordinate set. For example, 1080 px at density 2.625 is
        // about 411 dp, so the smaller set is used.
        if(getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density > 450)
            points = new PointF[]{new PointF(200f, 345f), new PointF(500f, 300f), new PointF(350f, 500f)};
        else
            points = new PointF[]{new PointF(75f, 145f), new PointF(250f, 120f), new PointF(175f, 250f)};

        // The points are in dp and are multiplied by density to give pixels. For example, (75,
        // 145) at density 2 becomes (150, 290) px.
        float density = getResources().getDisplayMetrics().density;

        ObjectAnimator anim1X = ObjectAnimator.ofFloat(handView, "x", points[0].x * density, points[1].x * density);
        ObjectAnimator anim1Y = ObjectAnimator.ofFloat(handView, "y", points[0].y * density, points[1].y * density);
        ObjectAnimator anim2X = ObjectAnimator.ofFloat(handView, "x", points[1].x * density, points[2].x * density);
        ObjectAnimator anim2Y = ObjectAnimator.ofFloat(handView, "y", points[1].y * density, points[2].y * density);
        ObjectAnimator anim3X = ObjectAnimator.ofFloat(handView, "x", points[2].x * density, points[0].x * density);
        ObjectAnimator anim3Y = ObjectAnimator.ofFloat(handView, "y", points[2].y * density, points[0].y * density);

        AnimatorSet animSet = new AnimatorSet();

        // The three segments run one after another, and each moves x and y together. The last one
        // returns to the first point, so a restart continues without a jump.
        animSet.play(anim1X).with(anim1Y);
        animSet.play(anim2X).with(anim2Y).after(anim1X);
        animSet.play(anim3X).with(anim3Y).after(anim2X);

        // On an AnimatorSet this sets the duration of each child animation: 3 s per segment, 9 s
        // per loop.
        animSet.setDuration(3000);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.start();

        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // Called when the third segment ends. Restarting from here is what makes the path
            // repeat.
            @Override
            public void onAnimationEnd(Animator animator) {
                // The loop is restarted until the first tap sets finished, and only while this
                // view is still the fragment's view (not after the screen is left).
                if(!finished && getView() == rootView)
                    animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        return rootView;
    }
}

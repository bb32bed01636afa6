/*
 * Displays the result of a finished hearing test as audiogram pictures. onCreate takes the profile
 * from the ProfileViewModel scoped to the host activity. onCreateView then chooses a two-ear or
 * one-ear layout from profile.testedEars. For each tested ear it draws the level array into a
 * BrararenView bitmap, classifies the same array with HearingLossClassifier, and fills the degree
 * and description texts. The finish button logs a completion event to Yandex Metrica and Firebase
 * Analytics and closes the activity. On short screens the page scrolls itself once after its first
 * layout.
 */
package app.hearing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.profile.Profile;
import com.yandex.metrica.YandexMetrica;

import app.brararen.AppUtils;
import app.brararen.BrararenView;
import app.brararen.HearingLossClassifier;
import app.permission.ui.ScreenFragment;
import app.permission.ui.ToolbarActivity;

import androidx.lifecycle.ViewModelProvider;

/**
 * Shows the finished brararen: two graphs when both ears were tested, one otherwise, each with a
 * degree name, a description and, for a severe loss, a toast plus the validation panel.
 */
public class GraphProfileFragment extends ScreenFragment {


    /**
     * Assigned in onCreate; onCreateView reads it without a null check.
     */
    public Profile.ProfileData profile;

    public GraphProfileFragment() {
        // the drawables are loaded here, the results are not kept
        ExtApplication.getAppContext().getDrawable(R.drawable.svg_arrow_up);
        ExtApplication.getAppContext().getDrawable(R.drawable.svg_arrow_down);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // The provider is keyed on the activity, so this is the same ProfileViewModel instance
        // that HearingTestFragment2 fills with levels when it runs in the same activity.
        ProfileViewModel model = new ViewModelProvider(activity).get(ProfileViewModel.class);
        profile = model.profileHolder;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean handleBackPress() {
        // Back closes the whole activity instead of returning to the test screen, and returning
        // true reports the press as handled.
        requireActivity().finish();
        return true;
    }

    @Override
    public void onOkClick() {
    }

    @Override
    public void initScreen() {
        ToolbarActivity toolbarActivity = (ToolbarActivity) getActivity();
        toolbarActivity.configureToolbar(false, false, false);
        toolbarActivity.setTitleRes(R.string.toolbar_title_graph_profile);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // BOTH gets the two-graph layout with separate left and right texts; ONLY_LEFT and
        // ONLY_RIGHT share the single-graph layout in the else branch.
        if (profile.testedEars == Profile.TestedEars.BOTH) {
            view = inflater.inflate(R.layout.fragment_ht_graph_profile_2, container, false);
            double[] rawDataLeft = profile.left;
            double[] rawDataRight = profile.right;

            TextView hl_degreeLeft = view.findViewById(R.id.hl_degreeL);
            TextView hl_degreeRight = view.findViewById(R.id.hl_degreeR);
            TextView hl_descriptionLeft = view.findViewById(R.id.hl_descriptionL);
            TextView hl_descriptionRight = view.findViewById(R.id.hl_descriptionR);
            ConstraintLayout layoutValidation = view.findViewById(R.id.tab_brararen_validation);

            int windowWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            // The bitmap is 1.4 times as tall as the screen is wide; for example, a 1080 px wide
            // screen gives 1080 * 1.4 = 1512 px, and the int cast drops any fraction.
            int windowHeight = (int) (windowWidth * 1.4);

            // создаем графики, которые должны совпасть с размерами ImageView
            BrararenView graphLeft = new BrararenView(getActivity(),
                    windowWidth, windowHeight);
            BrararenView graphRight = new BrararenView(getActivity(),
                    windowWidth, windowHeight);

            // Each ear gets its own view with one white curve at index 0, so the two pictures are
            // drawn independently at the same size.
            graphLeft.addCurve(0, rawDataLeft, true, getResources().getColor(R.color.item_white));
            graphRight.addCurve(0, rawDataRight, true, getResources().getColor(R.color.item_white));


            ImageView imageViewL = view.findViewById(R.id.graph_ear_left);
            ImageView imageViewR = view.findViewById(R.id.graph_ear_right);

            imageViewL.setImageBitmap(graphLeft.render());
            imageViewR.setImageBitmap(graphRight.render());

            HearingLossClassifier classLeft = new HearingLossClassifier(rawDataLeft);
            HearingLossClassifier classRight = new HearingLossClassifier(rawDataRight);

            // One OR test decides the warning, so the toast and panel appear once even when both
            // ears have a severe loss.
            if (classLeft.hasSevereLoss() || classRight.hasSevereLoss()) {
                showValidationWarning();
                layoutValidation.setVisibility(View.VISIBLE);
            }

            // The classifiers were built from the same arrays that were drawn, so each text
            // matches the graph above it.
            hl_degreeLeft.setText(classLeft.getDegreeName(requireContext()));
            hl_degreeRight.setText(classRight.getDegreeName(requireContext()));
            hl_descriptionLeft.setText(classLeft.getDegreeDescription(requireContext()));
            hl_descriptionRight.setText(classRight.getDegreeDescription(requireContext()));

        } else {
            view = inflater.inflate(R.layout.fragment_ht_graph_profile_1, container, false);
            double[] rawDataLeft = profile.left;
            double[] rawDataRight = profile.right;

            TextView hl_degreeCommon = view.findViewById(R.id.hl_degreeLR);
            TextView hl_descriptionCommon = view.findViewById(R.id.hl_descriptionLR);
            ConstraintLayout layoutValidation = view.findViewById(R.id.tab_brararen_validation);

            TextView tvEar = view.findViewById(R.id.tv_ear_lr);
            int windowWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            int windowHeight = (int) (windowWidth * 1.4);
            BrararenView graph = new BrararenView(getActivity(), windowWidth, windowHeight);
            // Reserves 70 dp on the right in pixels; for example, at a density of 2.0 this is 140
            // px. singleEarMode is set before the curve is added and before render is called.
            graph.marginRight = (int) (70 * graph.density);
            graph.singleEarMode = true;

            HearingLossClassifier classifier;

            // The outer branch already handled BOTH, so reaching that case means the profile state
            // is inconsistent, and it fails loudly instead of drawing nothing.
            switch (profile.testedEars) {
                case ONLY_LEFT:
                    graph.addCurve(0, rawDataLeft, true, getResources().getColor(R.color.item_white));
                    classifier = new HearingLossClassifier(rawDataLeft);
                    hl_degreeCommon.setText(classifier.getDegreeName(requireContext()));
                    hl_descriptionCommon.setText(classifier.getDegreeDescription(requireContext()));
                    // The legend names the single ear, because the one-ear layout has no fixed
                    // left or right labels.
                    tvEar.setText(getResources().getString(R.string.tv_legend_left));
                    if (classifier.hasSevereLoss()) {
                        showValidationWarning();
                        layoutValidation.setVisibility(View.VISIBLE);
                    }
                    break;
                case ONLY_RIGHT:
                    graph.addCurve(0, rawDataRight, true, getResources().getColor(R.color.item_white));
                    classifier = new HearingLossClassifier(rawDataRight);
                    hl_degreeCommon.setText(classifier.getDegreeName(requireContext()));
                    hl_descriptionCommon.setText(classifier.getDegreeDescription(requireContext()));
                    tvEar.setText(getResources().getString(R.string.tv_legend_right));
                    if (classifier.hasSevereLoss()) {
                        showValidationWarning();
                        layoutValidation.setVisibility(View.VISIBLE);
                    }
                    break;
                case BOTH:
                    throw new IllegalStateException("testedEar may be {ONLY_LEFT, ONLY_RIGHT} only");
            }

            ImageView imageViewLR = view.findViewById(R.id.graph_ear_lr);
            // Rendering happens only after the switch has added the curve, so the bitmap contains
            // the chosen ear.
            imageViewLR.setImageBitmap(graph.render());
        }


        // This code runs for both layouts, so both layout files must contain tv_profile_name,
        // iv_profile_icon, btn_finish and page_scroller.
        final TextView profileName = view.findViewById(R.id.tv_profile_name);
        profileName.setText(profile.name);

        final ImageView profileIcon = view.findViewById(R.id.iv_profile_icon);
        // AppUtils.getProfileIconRes turns the stored imageNumber into a drawable resource id.
        profileIcon.setImageDrawable(getResources().getDrawable(
                AppUtils.getProfileIconRes(profile.imageNumber), null));

        //region button finish
        View finishTab = view.findViewById(R.id.btn_finish);
        finishTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same event name goes to both analytics services before the activity closes.
                YandexMetrica.reportEvent("HEARING_TEST_FINISH");

                FirebaseAnalytics.getInstance(ExtApplication.getAppContext())
                        .logEvent("HEARING_TEST_FINISH", null);

                requireActivity().finish();
            }
        });
        //endregion button finish

        int height = getActivity().getResources().getDisplayMetrics().heightPixels;
        // The height is compared in raw pixels, so a 720x1280 screen qualifies and a 1080x1920
        // screen does not.
        if (height <= 1280) {
            final ScrollView scrollView = view.findViewById(R.id.page_scroller);
            ViewTreeObserver vto = scrollView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = scrollView.getViewTreeObserver();
                    // The listener removes itself on its first call, so the 190 px scroll happens
                    // once instead of on every later layout pass.
                    obs.removeOnGlobalLayoutListener(this);
                    // The scroll waits for a global layout so that the ScrollView already knows
                    // its content height when it scrolls.
                    scrollView.smoothScrollBy(0, 190);
                }
            });
        }

        return view;
    }

    /**
     * Called only from onCreateView, where the fragment is attached, so getActivity is usable
     * here.
     */
    public void showValidationWarning() {
        Toast.makeText(getActivity(),
                getActivity().getResources().getString(R.string.toast_message_brararen_validate),
                Toast.LENGTH_SHORT).show();
    }
}

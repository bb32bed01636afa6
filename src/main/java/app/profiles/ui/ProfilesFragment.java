/*
 * Shows the saved profiles in a carousel and, for the selected one, draws hearing graphs and loss
 * texts for the ears it tested. onCreateView wires the views and the pager, whose page selection
 * calls showProfile; showProfile reads the shared profiles list by the pager's current item, so
 * that list and the pager adapter must describe the same pages. The ok, trash and close callbacks
 * lead to rename, delete and close: rename hands the profile to a ProfileEditViewModel before
 * calling the host, and delete first asks for confirmation in a dialog.
 */
package app.profiles.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.profile.Profile;
import com.evnovio.belraro.ndk.MediaManager;
import com.yandex.metrica.YandexMetrica;

import app.brararen.BrararenView;
import app.brararen.HearingLossClassifier;
import app.billing.SubscriptionState;
import app.permission.ui.ScreenFragment;
import app.permission.ui.ToolbarActivity;
import app.player.api.ProfileController;
import app.profile.ProfileStore;
import app.ui.carousel.CarouselItemFragment;
import app.ui.carousel.CarouselPageTransformer;
import app.ui.carousel.CarouselPagerAdapter;
import app.ui.carousel.ProfileFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProfilesFragment extends ScreenFragment implements CarouselItemFragment.ItemClickListener
{
	/**
	 * The host activity must implement this: onAttach casts the context to it, so any other host
	 * fails there with a ClassCastException.
	 */
	public interface ProfilesListener
	{
		void onFineTuneRequested(String profileUuid);
		void onLowLimitsRequested();
		void onRenameRequested();
		void onCloseRequested();
		void onNoProfilesLeft();
	}
	
	public static final int DEFAULT_INDEX = 0;
	
	public ViewPager pager;
	public CarouselPagerAdapter<ProfileFragment> pagerAdapter;
	public ScrollView scroller;
	public ImageView graphLeftImage;
	public ImageView graphRightImage;
	public BrararenView leftGraph;
	public BrararenView rightGraph;
	public ConstraintLayout validationLayout;
	public TextView degreeLeftText;
	public TextView degreeRightText;
	public TextView descriptionLeftText;
	public TextView descriptionRightText;
	public TextView legendLeft;
	public TextView legendRight;
	public TextView testInfoText;
	public List<Profile> profiles;
	/**
	 * Page to restore when onCreateView attaches an already built adapter; it starts at
	 * DEFAULT_INDEX.
	 */
	public int pendingPage = DEFAULT_INDEX;
	public ProfilesListener listener;
	public SubscriptionState subscriptionState;

	/**
	 * Subscription state is read from the application once, when the fragment is constructed.
	 */
	public ProfilesFragment()
	{
		subscriptionState = ExtApplication.instance.subscriptionState;
	}
	
	@Override
	public void initScreen()
	{
		// The host must be a ToolbarActivity; the cast throws for any other activity.
		ToolbarActivity toolbar = (ToolbarActivity)getActivity();
		toolbar.configureToolbar(true, true, true);
		toolbar.setTitleRes(R.string.toolbar_title_my_profiles);
		toolbar.okButton.setImageResource(R.drawable.svg_common_pencil);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The observer is tied to this fragment's lifecycle, so ProfilesObserver is removed when
		// the fragment is destroyed.
		ProfileStore.instance
				.version
				.observe(this, new ProfilesObserver(this));
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_my_profiles, container, false);
		
		degreeLeftText = rootView.findViewById(R.id.hl_degreeL);
		degreeRightText = rootView.findViewById(R.id.hl_degreeR);
		descriptionLeftText = rootView.findViewById(R.id.hl_descriptionL);
		descriptionRightText = rootView.findViewById(R.id.hl_descriptionR);
		validationLayout = rootView.findViewById(R.id.tab_brararen_validation);
		
		scroller = rootView.findViewById(R.id.page_scroller);
		graphLeftImage = rootView.findViewById(R.id.graph_ear_left);
		graphRightImage = rootView.findViewById(R.id.graph_ear_right);
		legendLeft = rootView.findViewById(R.id.tv_left_ear);
		legendRight = rootView.findViewById(R.id.tv_right_ear);
		testInfoText = rootView.findViewById(R.id.tv_test_data_and_type);

		// Graph bitmaps are sized from the screen width, with height 1.4 times the width: 1080 px
		// wide gives 1512 px tall.
		int width = getActivity().getResources().getDisplayMetrics().widthPixels;
		int graphHeight = (int) (width * 1.4);

		// These graph objects are not added to the layout; showProfile renders them to bitmaps
		// that the two image views display.
		leftGraph = new BrararenView(getActivity(), width, graphHeight);
		rightGraph = new BrararenView(getActivity(), width, graphHeight);

		// Both edit buttons start hidden and only become visible in showProfile, once a profile is
		// on screen.
		ViewGroup buttonEdit = rootView.findViewById(R.id.btn_edit);
		buttonEdit.setVisibility(View.GONE);
		buttonEdit.setOnClickListener(new EditLowLimitsClickListener(this));

		ViewGroup buttonEditHighAbility = rootView.findViewById(R.id.btn_edit_high_ability);
		buttonEditHighAbility.setVisibility(View.GONE);
		buttonEditHighAbility.setOnClickListener(new EditProfileClickListener(this));
		
		pager = rootView.findViewById(R.id.viewpager_carousel);
		pager.setPageTransformer(false, new CarouselPageTransformer());
		// Up to six pages on each side of the current one stay created, so carousel neighbours are
		// not rebuilt while swiping.
		pager.setOffscreenPageLimit(6);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				showProfile(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// When the adapter already exists as the view is created again, it is reattached and the
		// pending page restored; with no adapter the pager stays empty here.
		if (pagerAdapter != null)
		{
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(pendingPage);
			
			// Selecting page 0 on a freshly set adapter fires no onPageSelected, since 0 is
			// already the current item, so showProfile is called directly.
			if (pendingPage == 0) showProfile(pendingPage);
		}

		return rootView;
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Used by the rename and close requests.
		listener = (ProfilesListener)context;
	}

	@Override
	public void onItemClick(int position)
	{
		// Only a real page change is made; onPageSelected then calls showProfile, so clicking the
		// current item does nothing.
		if (pager.getCurrentItem() != position)
			pager.setCurrentItem(position);
	}

	/**
	 * Uses position only to pick which carousel page gets the alternate image; the profile data
	 * comes from the pager's current item, so profiles must be in the same order as the adapter's
	 * pages.
	 */
	public final void showProfile(int position)
	{
		// Every page is first reset to its normal image so that only one page ends up highlighted.
		for (int i=0; i<pager.getAdapter().getCount(); i++)
		{
			ProfileFragment fragment = pagerAdapter.getItem(i);
			fragment.showNormalImage();
		}
		
		CarouselItemFragment currentPage = pagerAdapter.items.get(position);
		((ProfileFragment) currentPage).showAlternateImage();
		
		// The details scroll back to the top for each newly shown profile.
		scroller.scrollTo(0, 0);
		// A profile is shown, so its editors can be opened.
		scroller.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
		scroller.findViewById(R.id.btn_edit_high_ability).setVisibility(View.VISIBLE);

		int index = pager.getCurrentItem();
		
		Profile profile = profiles.get(index);
		double[] leftProfileValues = profile.getLeft();
		double[] rightProfileValues = profile.getRight();
		// Day, full month name and four-digit year, in the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(profile.getDateCreate() * 1000L); // seconds to ms
		testInfoText.setText(profile.getName() + " ( " + sdf.format(cal.getTime()) + " )");
		// Curves 0 and 1 are cleared on both graphs, so a one-ear profile shown after a two-ear
		// one leaves no stale curves. Curve 0 holds the measured values and curve 1 the belraro
		// values.
		leftGraph.removeCurve(0);
		rightGraph.removeCurve(0);
		leftGraph.removeCurve(1);
		rightGraph.removeCurve(1);

		// The switch sets visibility per case, so each case must restore anything another case
		// hid; BOTH re-shows the right graph, legend and texts that the single-ear cases hide.
		switch (profile.getTestEar()){
			case BOTH:
				leftGraph.addCurve(0, leftProfileValues, true, getResources().getColor(R.color.item_white));
				rightGraph.addCurve(0, rightProfileValues, true, getResources().getColor(R.color.item_white));
				leftGraph.addCurve(1, profile.getLeftBelraro(), true, getResources().getColor(R.color.graph_belraro));
				rightGraph.addCurve(1, profile.getRightBelraro(), true, getResources().getColor(R.color.graph_belraro));
				graphLeftImage.setImageBitmap(leftGraph.render());
				graphRightImage.setImageBitmap(rightGraph.render());
				// Severe loss in either ear is enough to show the validation layout.
				HearingLossClassifier classifierLeftBoth = new HearingLossClassifier(leftProfileValues);
				HearingLossClassifier classifierRightBoth = new HearingLossClassifier(rightProfileValues);
				if (classifierLeftBoth.hasSevereLoss() || classifierRightBoth.hasSevereLoss())
					validationLayout.setVisibility(View.VISIBLE);
				else
					validationLayout.setVisibility(View.GONE);

				degreeLeftText.setText(classifierLeftBoth.getDegreeName(requireContext()));
				degreeRightText.setText(classifierRightBoth.getDegreeName(requireContext()));
				descriptionLeftText.setText(classifierLeftBoth.getDegreeDescription(requireContext()));
				descriptionRightText.setText(classifierRightBoth.getDegreeDescription(requireContext()));

				degreeLeftText.setVisibility(View.VISIBLE);
				descriptionLeftText.setVisibility(View.VISIBLE);
				degreeRightText.setVisibility(View.VISIBLE);
				descriptionRightText.setVisibility(View.VISIBLE);
				legendLeft.setText(getResources().getString(R.string.tv_legend_left));
				legendRight.setText(getResources().getString(R.string.tv_legend_right));
				graphRightImage.setVisibility(View.VISIBLE);
				legendRight.setVisibility(View.VISIBLE);
				break;

			// Only the left graph is drawn; the right graph object was cleared above, and its
			// image and legend are hidden.
			case ONLY_LEFT:
				leftGraph.addCurve(0, leftProfileValues, true, getResources().getColor(R.color.item_white));
				leftGraph.addCurve(1, profile.getLeftBelraro(), true, getResources().getColor(R.color.graph_belraro));
				graphLeftImage.setImageBitmap(leftGraph.render());
				legendLeft.setText(getResources().getString(R.string.tv_legend_left));
				legendRight.setVisibility(View.GONE);
				graphRightImage.setVisibility(View.GONE);
				HearingLossClassifier classifierLeft = new HearingLossClassifier(leftProfileValues);
				if (classifierLeft.hasSevereLoss())
					validationLayout.setVisibility(View.VISIBLE);
				else
					validationLayout.setVisibility(View.GONE);

				degreeLeftText.setText(classifierLeft.getDegreeName(requireContext()));
				descriptionLeftText.setText(classifierLeft.getDegreeDescription(requireContext()));

				degreeLeftText.setVisibility(View.VISIBLE);
				degreeRightText.setVisibility(View.GONE);
				descriptionLeftText.setVisibility(View.VISIBLE);
				descriptionRightText.setVisibility(View.GONE);
				break;

			// A right-only profile is drawn in the left slot: the left graph, image and texts
			// carry the right-ear values, with the legend relabelled as the right ear.
			case ONLY_RIGHT:
				leftGraph.addCurve(0, rightProfileValues, true, getResources().getColor(R.color.item_white));
				leftGraph.addCurve(1, profile.getRightBelraro(), true, getResources().getColor(R.color.graph_belraro));
				graphLeftImage.setImageBitmap(leftGraph.render());
				legendLeft.setText(getResources().getString(R.string.tv_legend_right));
				legendRight.setVisibility(View.GONE);
				graphRightImage.setVisibility(View.GONE);
				HearingLossClassifier classifierRight = new HearingLossClassifier(rightProfileValues);
				if (classifierRight.hasSevereLoss())
					validationLayout.setVisibility(View.VISIBLE);
				else
					validationLayout.setVisibility(View.GONE);

				degreeLeftText.setText(classifierRight.getDegreeName(requireContext()));
				descriptionLeftText.setText(classifierRight.getDegreeDescription(requireContext()));

				degreeLeftText.setVisibility(View.VISIBLE);
				degreeRightText.setVisibility(View.GONE);
				descriptionLeftText.setVisibility(View.VISIBLE);
				descriptionRightText.setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * The current profile is placed, as a clone, in the ProfileEditViewModel scoped to the
	 * activity before the host is asked to rename, so any fragment of that activity can get it
	 * from the same ViewModelProvider.
	 */
	@Override
	public void onOkClick()
	{
		int index = pager.getCurrentItem();
		
		ProfileEditViewModel editViewModel = new ViewModelProvider(requireActivity()).get(ProfileEditViewModel.class);
		editViewModel.setProfile(profiles.get(index));

		// The same event name goes to both analytics services.
		YandexMetrica.reportEvent("MY_PROFILE_RENAME");
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
		firebaseAnalytics.logEvent("MY_PROFILE_RENAME", null);

		listener.onRenameRequested();
	}

	/**
	 * Only analytics and a confirmation dialog happen here; what follows OK is up to
	 * DeleteProfileListener, which receives this fragment and the effect controller.
	 */
	@Override
	public void onTrashClick()
	{
		YandexMetrica.reportEvent("MY_PROFILE_DELETE");
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
		firebaseAnalytics.logEvent("MY_PROFILE_DELETE", null);

		ProfileController profileController = MediaManager.INSTANCE.getBelraroEffect();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.ad_title_warning_bold);
		builder.setMessage(R.string.ad_message_delete_profile);
		builder.setPositiveButton(R.string.ad_button_ok, new DeleteProfileListener(this, profileController));
		builder.setNegativeButton(R.string.ad_button_cancel, DismissDialogListener.instance);
		builder.create().show();
	}

	@Override
	public void onCloseClick()
	{
		listener.onCloseRequested();
	}
}

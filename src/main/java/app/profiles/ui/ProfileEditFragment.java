/*
 * Screen for renaming a profile and picking its image from a 16-page carousel. onCreate takes the
 * profile from the activity-scoped ProfileEditViewModel. onCreateView fills the name field and
 * builds the carousel with the page matching the profile's image number selected. onOkClick writes
 * the chosen image and name back to the profile and saves it through ProfileStore. Carousel pages
 * call back through CarouselItemFragment.ItemClickListener for taps, OK and close, and the OK and
 * close exits go through closeEditor.
 */
package app.profiles.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.evnovio.belraro.R;
import com.evnovio.belraro.models.profile.Profile;

import app.permission.ui.ScreenFragment;
import app.permission.ui.ToolbarActivity;
import app.profile.ProfileStore;
import app.ui.carousel.CarouselItemFragment;
import app.ui.carousel.CarouselPageTransformer;
import app.ui.carousel.CarouselPagerAdapter;
import app.ui.carousel.ImageFragment;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Objects;

public class ProfileEditFragment extends ScreenFragment implements CarouselItemFragment.ItemClickListener {

    /**
     * Same object as the view model's profile, so onOkClick's edits show up wherever that object
     * is held, even when saving fails.
     */
    public Profile profile;
    public EditText nameEditText;
    public ViewPager viewPager;
    public ProfileStore profileStore;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.requireActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        ProfileEditViewModel viewModel = provider.get(ProfileEditViewModel.class);
        this.profile = viewModel.profile;
        this.profileStore = ProfileStore.instance;
        // The editor can't work without a profile, so a missing one fails here with "profile =
        // null" rather than later in onCreateView.
        Objects.requireNonNull(this.profile, "profile = null");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_profiles_edit, container, false);

        nameEditText = rootView.findViewById(R.id.et_name);
        nameEditText.setText(profile.getName());

        viewPager = rootView.findViewById(R.id.viewpager_carousel);

        ArrayList<CarouselItemFragment> pages = new ArrayList<>();
        // Each page's index doubles as its image number, so page i shows image i, and the selected
        // page tells onOkClick which image was picked.
        int numberOfImages = 16;
        for (int i = 0; i < numberOfImages; i++) {
            CarouselItemFragment fragment = new ImageFragment();
            fragment.listener = this;
            fragment.profileIndex = i;
            fragment.mode = 0;
            fragment.setImageNumber(i);

            pages.add(fragment);
        }

        viewPager.setPageTransformer(false, new CarouselPageTransformer());
        viewPager.setOffscreenPageLimit(6);
        // Registered before the adapter is set, so the selection made by setCurrentItem below is
        // already reported to it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CarouselPagerAdapter adapter = (CarouselPagerAdapter) viewPager.getAdapter();
                // Every page is reset to its normal image first, so only the selected page keeps
                // the alternate one.
                for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                    ((CarouselItemFragment) adapter.getItem(i)).showNormalImage();
                }
                CarouselItemFragment fragment = (CarouselItemFragment) adapter.items.get(position);
                fragment.showAlternateImage();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(new CarouselPagerAdapter<>(getChildFragmentManager(), pages));
        // Selecting a saved image number such as 3 fires onPageSelected, which highlights page 3.
        viewPager.setCurrentItem(profile.getImageNumber());

        // Page 0 is already current after setAdapter, and a ViewPager doesn't report selecting the
        // page it already shows, so page 0's highlight is set by hand.
        if (profile.getImageNumber() == 0) {
            ((CarouselItemFragment) ((CarouselPagerAdapter) viewPager.getAdapter()).getItem(0)).showAlternateImage();
        }

        return rootView;
    }

    @Override
    public void onOkClick() {
        // The image number is read from the page fragment rather than taken from the pager
        // position, although the two match as the pages are built.
        int imageNumber = ((CarouselPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()).imageNumber;
        profile.setIconNumber(imageNumber);
        profile.setName(nameEditText.getText().toString());

        // The stored copy is compared after the edits were applied. If the name and image equal
        // the stored ones, nothing is saved and the editor just closes.
        Profile savedProfile = profileStore.getProfile(profile.getUuid());
        if (savedProfile != null && savedProfile.getName().equals(profile.getName())
                && savedProfile.getImageNumber() == profile.getImageNumber()) {
            closeEditor();
        } else {
            // An empty name gets the first free "ProfileN"
            if (profile.getName() == null || profile.getName().length() == 0) {
                profile.setName("Profile1");
                // Trace: if Profile1 and Profile2 exist, the loop tries Profile2 at i = 1 and
                // Profile3 at i = 2, stopping once isNameUnique is true.
                for (int i = 1; !profileStore.isNameUnique(profile); i++) {
                    profile.setName("Profile" + (i + 1));
                }
            }

            // A name the user typed is never altered here; a clash shows a warning whose button
            // only dismisses, keeping the editor open for a rename.
            if (profileStore.isNameUnique(profile)) {
                if (profileStore.saveProfile(profile)) {
                    closeEditor();
                } else {
                    // When saveProfile returns false, the warning's OK button still leaves the
                    // editor through ExitEditorListener, with no further save attempt.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.ad_title_warning_bold);
                    builder.setMessage(R.string.ad_message_dont_save_profile);
                    builder.setPositiveButton(R.string.ad_button_ok, new ExitEditorListener(this));
                    builder.create().show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.ad_title_warning_bold);
                builder.setMessage(R.string.ad_message_same_name_profile);
                builder.setPositiveButton(R.string.ad_button_ok, new EmptyDismissListener(this));
                builder.create().show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void initScreen() {
        ToolbarActivity toolbar = (ToolbarActivity) getActivity();
        toolbar.configureToolbar(true, false, true);
        toolbar.setTitleRes(R.string.toolbar_title_editing_profile);
    }

    public void closeEditor() {
        // The keyboard tied to the name field's window is hidden before the back press, so it
        // doesn't linger over the previous screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }
        getActivity().onBackPressed();
    }

    @Override
    public void onItemClick(int position) {
        // Tapping a page other than the current one selects it, which runs onPageSelected; tapping
        // the current page does nothing.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onCloseClick() {
        closeEditor();
    }
}

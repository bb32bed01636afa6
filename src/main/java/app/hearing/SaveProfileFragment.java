/*
 * Lets the user type a profile name and pick one of 16 carousel images, then builds a Profile from
 * the activity-scoped ProfileViewModel holder and saves it through profileStore. onAttach must run
 * first, because it casts the attach context to SaveProfileCallbacks, and the save handler and the
 * dialog listeners report through that field. The carousel keeps the current page on its alternate
 * image by resetting every page on each selection, and item taps scroll the pager through
 * onItemClick. Each onResume starts a worker thread that posts one shimmer to chooseIconText and,
 * 1500 ms later, one to enterNameText.
 */
package app.hearing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import app.permission.ui.ScreenFragment;
import app.permission.ui.ToolbarActivity;
import app.profile.ProfileStore;
import app.profile.Settings;
import app.ui.carousel.CarouselItemFragment;
import app.ui.carousel.CarouselPageTransformer;
import app.ui.carousel.CarouselPagerAdapter;
import app.ui.carousel.ImageFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.profile.Profile;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.yandex.metrica.YandexMetrica;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

public class SaveProfileFragment extends ScreenFragment implements CarouselItemFragment.ItemClickListener {

    @SuppressWarnings("CanBeFinal")
    public ProfileStore profileStore = ProfileStore.instance;

    /**
     * Null until onAttach; the save handler, AbortSaveListener and SaveAndDismissListener all call
     * through it.
     */
    public SaveProfileCallbacks callbacks;

    /**
     * Set in onCreateView; AnimateTitleTask animates them only when both are non-null.
     */
    public ShimmerTextView enterNameText;
    public ShimmerTextView chooseIconText;

    public EditText nameInput;
    /**
     * Page positions match each item's profileIndex, because item i is added at list position i.
     */
    public ViewPager viewPager;

    // interfaces ==============================================================================================

    public interface SaveProfileCallbacks {
        void onAbortSave();

        void onProfileSaved();
    }

    // init / start ==============================================================================================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the attach context does not implement SaveProfileCallbacks.
        this.callbacks = (SaveProfileCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ht_save_profile, container, false);

        this.enterNameText = view.findViewById(R.id.tv_enter_name);
        this.chooseIconText = view.findViewById(R.id.tv_choose_icon);

        this.nameInput = view.findViewById(R.id.et_name);
        this.nameInput.setHint(R.string.edit_hint_profile_name);
        this.nameInput.setHintTextColor(getContext().getResources().getColor(R.color.item_white_disable));

        List<CarouselItemFragment> items = new ArrayList<>();

        // Builds 16 pages; item i gets profileIndex i and setImageNumber(i), so page 3, for
        // example, is the fourth image.
        for (int i = 0; i < 16; i++) {
            CarouselItemFragment item = new ImageFragment();
            // Taps on an item arrive at onItemClick with the item's index.
            item.listener = this;
            item.profileIndex = i;
            item.mode = 0;
            item.setImageNumber(i);
            items.add(item);
        }

        this.viewPager = view.findViewById(R.id.viewpager_carousel);
        this.viewPager.setPageTransformer(false, new CarouselPageTransformer());
        // Six pages on each side of the current one stay alive, so with 16 pages most of the
        // carousel stays built.
        this.viewPager.setOffscreenPageLimit(6);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            // Every page goes back to its normal image first, so after a change only the newly
            // selected page is left on its alternate image.
            @Override
            public void onPageSelected(int i) {
                CarouselPagerAdapter adapter = (CarouselPagerAdapter) viewPager.getAdapter();
                int count = viewPager.getAdapter().getCount();

                for (int j = 0; j < count; j++) {
                    CarouselItemFragment item = (CarouselItemFragment) adapter.getItem(j);
                    item.showNormalImage();
                }

                CarouselItemFragment clickedItem = (CarouselItemFragment) adapter.items.get(i);
                clickedItem.showAlternateImage();
            }
        });
        this.viewPager.setAdapter(new CarouselPagerAdapter<>(getChildFragmentManager(), items));

        // Page 0 is the current page at start, so its highlight is set here directly.
        ImageFragment firstImage = (ImageFragment) items.get(0);
        firstImage.showAlternateImage();

        // save button ..................................................................................................

        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is logged before any name check, so rejected and failed saves are
                // counted too.
                YandexMetrica.reportEvent("HEARING_TEST_SAVE");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ExtApplication.getAppContext());
                firebaseAnalytics.logEvent("HEARING_TEST_SAVE", null);


                CarouselPagerAdapter carouselAdapter = (CarouselPagerAdapter) viewPager.getAdapter();
                // The saved image comes from whichever page is current, not from the last tapped
                // item.
                CarouselItemFragment selectedItem = (CarouselItemFragment) carouselAdapter.getItem(viewPager.getCurrentItem());

                String userName = nameInput.getText().toString();

                int imageNumber = selectedItem.imageNumber;

                // The provider is scoped to the activity, so this same ProfileData outlives the
                // fragment; only name and imageNumber are written here.
                ProfileViewModel model = new ViewModelProvider(SaveProfileFragment.this.requireActivity()).get(ProfileViewModel.class);
                Profile.ProfileData profileHolder = model.profileHolder;
                profileHolder.name = userName;
                profileHolder.imageNumber = imageNumber;

                Profile profile = Profile.createNewProfile(profileHolder);

                // A blank name becomes "Profile1", or the first "ProfileN" that isNameUnique
                // accepts; with Profile1 and Profile2 taken, N goes 2, then 3, and stops at
                // Profile3.
                if (profile.getName() == null || profile.getName().length() == 0) {
                    profile.setName("Profile1");

                    int i = 1;
                    while (!profileStore.isNameUnique(profile)) {
                        i++;
                        profile.setName("Profile" + i);
                    }

                    // Copies the generated name back so the view model holder matches the profile
                    // being saved.
                    profileHolder.name = profile.getName();
                }

                // show message that a profile with this name already exists in case this is the case
                if (!profileStore.isNameUnique(profile)) {
                    // The dialog's OK only closes it, leaving the user here to change the name.
                    showWarningMessage(R.string.ad_message_same_name_profile, new OkDismissListener(SaveProfileFragment.this));
                } else {
                    // hide virtual keyboard because not needed anymore
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    // getSystemService can return null; hiding the keyboard is then skipped and
                    // the save still goes ahead.
                    if (mgr != null) {
                        mgr.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                    }

                    // save profile and go on
                    boolean isProfileSaved = profileStore.saveProfile(profile);

                    if (!isProfileSaved) {
                        // OK on this warning calls onProfileSaved, so the flow goes on as after a
                        // success, but without the two preference writes below.
                        showWarningMessage(R.string.ad_message_dont_save_profile, new SaveAndDismissListener(SaveProfileFragment.this));
                    } else {
                        // On success the callbacks fire first, then the profile's UUID is stored
                        // as the last profile and the first-profile flag is set; apply() writes
                        // both in the background.
                        callbacks.onProfileSaved();
                        Settings settings = Settings.instance;
                        settings.prefs.edit().putString("Shared Preference Uuid Last Profile", profile.getUuid()).apply();

                        // save that profile was created
                        SharedPreferences settingsPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext());
                        settingsPref.edit().putBoolean("Shared Preference Create First Profile", true).apply();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Builds a one-button warning dialog; id is a string resource for the message, and listener
     * runs when OK is pressed.
     */
    private void showWarningMessage(int id, DialogInterface.OnClickListener listener) {
        androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        adb.setTitle(R.string.ad_title_warning_bold);
        adb.setMessage(id);
        adb.setPositiveButton(R.string.ad_button_ok, listener);
        adb.create().show();
    }

    @Override
    public void onOkClick() {
    }

    @Override
    public boolean handleBackPress() {
        // Back does nothing on this screen: the press is taken here.
        return true;
    }

    // title animation ==============================================================================================

    @Override
    public void onResume() {
        super.onResume();

        // shimmer animators for the two titles
        Shimmer iconShimmer = new Shimmer();
        // No repeats, and new Shimmer objects are made on each resume, so the titles shimmer once
        // each time the screen comes back.
        iconShimmer.setRepeatCount(0);

        Shimmer titleShimmer = new Shimmer();
        titleShimmer.setRepeatCount(0);

        // Holder order matters: the first becomes iconShimmer (chooseIconText) and the second
        // titleShimmer (enterNameText).
        AnimateTitleTask task = new AnimateTitleTask(this, iconShimmer, titleShimmer);
        // A separate thread, because AnimateTitleTask sleeps for 1500 ms between its two posts.
        new Thread(task).start();
    }

    // other handler ==============================================================================================

    @Override
    public void onCloseClick() {
        // Confirms leaving: OK reports onAbortSave through AbortSaveListener, and Cancel only
        // closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        adb.setTitle(R.string.ad_title_warning_bold);
        adb.setMessage(R.string.ad_message_abort_saving);
        adb.setPositiveButton(R.string.ad_button_ok, new AbortSaveListener(SaveProfileFragment.this));
        adb.setNegativeButton(R.string.ad_button_cancel, new DismissDialogListener(SaveProfileFragment.this));

        adb.create().show();
    }

    @Override
    public void initScreen() {
        // Throws ClassCastException if the host activity is not a ToolbarActivity.
        ToolbarActivity activity = (ToolbarActivity) getActivity();

        activity.configureToolbar(false, false, false);
        activity.setTitleRes(R.string.toolbar_title_save_profile);
    }

    @Override
    public void onItemClick(int index) {
        // Tapping another page scrolls to it, and onPageSelected then moves the highlight; tapping
        // the current page does nothing.
        if (this.viewPager.getCurrentItem() != index) {
            this.viewPager.setCurrentItem(index);
        }
    }

    // title animation tasks ==============================================================================================

    private static class AnimateTitleTask implements Runnable {

        /**
         * Read by IconShimmerTask and TitleShimmerTask when they run on the UI thread.
         */
        final Shimmer iconShimmer;
        final Shimmer titleShimmer;
        final SaveProfileFragment fragment;

        /**
         * Needs at least two shimmers. With fewer, the constructor throws
         * ArrayIndexOutOfBoundsException.
         */
        AnimateTitleTask(SaveProfileFragment fragment, Shimmer... shimmers) {
            this.fragment = fragment;

            // Only the first two shimmers are kept, in argument order; any more are ignored.
            this.iconShimmer = shimmers[0];
            this.titleShimmer = shimmers[1];
        }

        @Override
        public void run() {
            // only run while both title views exist
            if (fragment.enterNameText != null && fragment.chooseIconText != null) {
                // Runs on the worker thread; post hands each start to the UI thread, icon title
                // first.
                fragment.chooseIconText.post(new IconShimmerTask(this));

                try {
                    // Sets the gap between the two shimmers; only this worker thread waits.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    // An interrupt cuts the wait short: the trace is printed and the second
                    // shimmer is posted at once.
                    e.printStackTrace();
                }

                fragment.enterNameText.post(new TitleShimmerTask(this));
            }
        }
    }

    /**
     * Started through post on chooseIconText, so start runs on the UI thread.
     */
    private static class IconShimmerTask implements Runnable {

        private final AnimateTitleTask task;

        IconShimmerTask(AnimateTitleTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.iconShimmer.start(task.fragment.chooseIconText);
        }
    }

    /**
     * Posted 1500 ms after IconShimmerTask, on enterNameText.
     */
    private static class TitleShimmerTask implements Runnable {

        private final AnimateTitleTask task;

        TitleShimmerTask(AnimateTitleTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.titleShimmer.start(task.fragment.enterNameText);
        }
    }

}

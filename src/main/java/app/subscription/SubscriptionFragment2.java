/*
 * Shows a paywall screen with a ViewPager of nine premium demo pages, a row of nine spot images
 * marking the current page, prev and next arrows, purchase buttons and terms and privacy links.
 * Every page shares the selectedSound LiveData and gets a PlaybackToggle that starts, switches or
 * stops the one MediaPlayer kept here, and onStop silences it. onViewCreated wires everything: it
 * fetches SubscriptionViewModel, observes subscription state to report the result and close the
 * screen, and observes purchaseSuccess to dismiss the progress that startPurchase shows. On first
 * run the close button stays hidden until a TimerRunnable countdown reaches 0, and closeScreen
 * then clears the first-run flag and opens MainActivity. View lookups go through findCachedView,
 * whose cache is emptied when the view is destroyed.
 */
package app.subscription;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.billing.SubscriptionViewModel;
import app.permission.ui.LocalizedActivity;
import app.permission.ui.PermissionFragment;
import belraro.analytics.PaywallSource;
import belraro.analytics.SubscriptionTracker;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.main.MainActivity;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.billing.Subscription;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SubscriptionFragment2 extends PermissionFragment {
    /**
     * Must equal the lengths of enabledSpots, disabledSpots, the spot views built in onViewCreated and
     * TrackResources.sounds. All of them are indexed by page number 0..8.
     */
    public final int pageCount = 9;
    /**
     * Spot drawables for the highlighted page, indexed by page number; onViewCreated and
     * onPageSelected take the current page's entry from here.
     */
    public final Integer[] enabledSpots = {R.drawable.svg_cn_buy_1_e, R.drawable.svg_cn_buy_2_e, R.drawable.svg_cn_buy_3_e, R.drawable.svg_cn_buy_4_e, R.drawable.svg_cn_buy_5_e, R.drawable.svg_cn_buy_6_e, R.drawable.svg_cn_buy_7_e, R.drawable.svg_cn_buy_8_e, R.drawable.svg_cn_buy_9_e};
    /**
     * Spot drawables for pages not on screen; onPageSelected sets the page just left back to its
     * entry here.
     */
    public final Integer[] disabledSpots = {R.drawable.svg_cn_buy_1_d, R.drawable.svg_cn_buy_2_d, R.drawable.svg_cn_buy_3_d, R.drawable.svg_cn_buy_4_d, R.drawable.svg_cn_buy_5_d, R.drawable.svg_cn_buy_6_d, R.drawable.svg_cn_buy_7_d, R.drawable.svg_cn_buy_8_d, R.drawable.svg_cn_buy_9_d};
    /**
     * Raw map from boxed view id to the View found for it, created on the first findCachedView
     * call and emptied when the view is destroyed.
     */
    public HashMap viewCache;
    /**
     * Read once when the fragment is constructed, defaulting to true when the key is absent.
     * closeScreen writes false to the preference but leaves this field as it was.
     */
    public final boolean isFirstRun = PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext()).getBoolean("Shared Preference First Run App", true);

    /**
     * Page whose spot is highlighted now; onPageSelected reads it as the previous page before
     * overwriting it.
     */
    public int selectedPage = 0;
    /**
     * Page the pager opens on, without animation; onViewCreated highlights its spot and sets the
     * arrows for it. Must lie within 0..pageCount - 1, since it indexes spotList and enabledSpots.
     */
    public int startPage = 0;
    /**
     * Assigned in onViewCreated; getBillingViewModel and startPurchase throw while it is still
     * null.
     */
    public SubscriptionViewModel billingViewModel;
    /**
     * The spot views iv_1..iv_9 at indices 0..8, filled in onViewCreated.
     */
    public ImageView[] spotList;
    /**
     * Player of the demo playing now or last; null until the first toggle, replaced by a new
     * player whenever another sound starts, and stopped in onStop.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Page number whose demo sound plays, or null when none does. Every page receives this same
     * LiveData, and it is written only with setValue, which LiveData allows only on the main
     * thread.
     */
    public MutableLiveData<Integer> selectedSound = new MutableLiveData<>();  // selectedSoundLiveData

    /**
     * Serves a fixed array of prebuilt pages. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
     * page on screen is resumed; the others go no further than started.
     */
    public final class SpotPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built once in the constructor, so each page keeps the same selectedSound and toggle. getItem
         * hands out these instances rather than new ones.
         */
        public final PremiumPageFragment[] pages;

        // Starts, switches or stops the demo sound of the given page.
        public final class PlaybackToggle extends Lambda<Unit> implements Function1<Integer, Unit> {

            /**
             * Arity 1 for the Kotlin Lambda base, matching the single Integer page argument.
             */
            public PlaybackToggle() {
                super(1);
            }

            /**
             * Three cases traced: nothing playing, tap page 2: selectedSound becomes 2 and a
             * player for sounds[2] starts. Playing 2, tap 5: selectedSound becomes 5, the page 2
             * player stops and a player for sounds[5] starts. Playing 5, tap 5: the player stops
             * and selectedSound becomes null.
             */
            @Override
            public Unit invoke(Integer num) {
                MediaPlayer mediaPlayer = SubscriptionFragment2.this.mediaPlayer;
                // A stopped or finished player counts as not playing, so after onStop or a
                // completed sound the next tap creates a fresh player.
                if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    // selectedSound is set before the player exists, so if creation fails the
                    // value already names num when checkNotNull throws.
                    SubscriptionFragment2.this.selectedSound.setValue(num);
                    // num indexes TrackResources.sounds and must lie within 0..8; any other value
                    // throws ArrayIndexOutOfBoundsException.
                    SubscriptionFragment2.this.mediaPlayer = MediaPlayer.create(ExtApplication.getAppContext(), TrackResources.sounds[num.intValue()]);
                    MediaPlayer mediaPlayer2 = SubscriptionFragment2.this.mediaPlayer;
                    // MediaPlayer.create returns null when the resource cannot be prepared, and
                    // checkNotNull then throws.
                    Intrinsics.checkNotNull(mediaPlayer2);
                    mediaPlayer2.start();
                    MediaPlayer mediaPlayer3 = SubscriptionFragment2.this.mediaPlayer;
                    Intrinsics.checkNotNull(mediaPlayer3);
                    // When the sound ends by itself, clearing selectedSound lets the pages see
                    // that nothing plays.
                    mediaPlayer3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public final void onCompletion(MediaPlayer mediaPlayer) {
                            selectedSound.setValue(null);
                        }
                    });
                } else {
                    Integer playing = SubscriptionFragment2.this.selectedSound.getValue();
                    // A null selectedSound while the player is still playing is handled like a
                    // different page, so the sound is switched.
                    if (playing == null || playing.intValue() != num.intValue()) {
                        SubscriptionFragment2.this.selectedSound.setValue(num);
                        MediaPlayer mediaPlayer4 = SubscriptionFragment2.this.mediaPlayer;
                        Intrinsics.checkNotNull(mediaPlayer4);
                        // The old player is stopped before the new one starts, so the two demos do
                        // not overlap.
                        mediaPlayer4.stop();

                        SubscriptionFragment2.this.mediaPlayer = MediaPlayer.create(ExtApplication.getAppContext(), TrackResources.sounds[num.intValue()]);
                        MediaPlayer mediaPlayer5 = SubscriptionFragment2.this.mediaPlayer;
                        Intrinsics.checkNotNull(mediaPlayer5);
                        mediaPlayer5.start();
                        MediaPlayer mediaPlayer6 = SubscriptionFragment2.this.mediaPlayer;
                        Intrinsics.checkNotNull(mediaPlayer6);
                        mediaPlayer6.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public final void onCompletion(MediaPlayer mediaPlayer) {
                                selectedSound.setValue(null);
                            }
                        });
                    } else {
                        // Same page tapped again: stopping and clearing selectedSound turns
                        // playback off.
                        MediaPlayer mediaPlayer7 = SubscriptionFragment2.this.mediaPlayer;
                        Intrinsics.checkNotNull(mediaPlayer7);
                        mediaPlayer7.stop();
                        SubscriptionFragment2.this.selectedSound.setValue(null);
                    }
                }
                return Unit.INSTANCE;
            }
        }

        /**
         * Created in onViewCreated with the child FragmentManager; as an inner class it reads
         * pageCount and selectedSound from the outer fragment.
         */
        public SpotPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            int count = SubscriptionFragment2.this.pageCount;
            this.pages = new PremiumPageFragment[count];
            for (int i = 0; i < count; i++) {
                // Each page gets its own PlaybackToggle, but all toggles act on the same
                // mediaPlayer and selectedSound of the outer fragment.
                this.pages[i] = PremiumPageFragment.newInstance(i, SubscriptionFragment2.this.selectedSound, new PlaybackToggle());
            }
        }

        @Override
        public int getCount() {
            return this.pages.length;
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that position
            // yet, and the instance handed back is one of the prebuilt pages.
            PremiumPageFragment premiumPageFragment = this.pages[i];
            Intrinsics.checkNotNull(premiumPageFragment);
            return premiumPageFragment;
        }
    }

    /**
     * Never returns null. Until onViewCreated assigns billingViewModel, the throw after the throwUninitializedPropertyAccessException call ends the
     * method with an exception.
     */
    public static final SubscriptionViewModel getBillingViewModel(SubscriptionFragment2 fragment) {
        SubscriptionViewModel model = fragment.billingViewModel;
        if (model != null) {
            return model;
        }
        Intrinsics.throwUninitializedPropertyAccessException("billingViewModel");
        throw null;
    }

    /**
     * index is the pager page shown at the tap and is reported with the confirm event. Confirm and
     * progress happen only when purchase() returns true. The purchaseSuccess observer in onViewCreated
     * dismisses the progress.
     */
    public static final void startPurchase(SubscriptionFragment2 fragment, String product, int index) {
        SubscriptionViewModel model = fragment.billingViewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingViewModel");
            throw null;
        }
        FragmentActivity activity = fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        if (model.purchase(activity, product)) {
            // Confirm is reported with the DIALOG source and the tapped page. The host activity
            // must be a LocalizedActivity, or the cast on the next line throws ClassCastException.
            SubscriptionTracker.INSTANCE.reportConfirm(PaywallSource.DIALOG, index);
            ((LocalizedActivity) fragment.requireActivity()).showProgress();
        }
    }

    /**
     * Ends the paywall. On first run it also clears the first-run preference and starts
     * MainActivity before the current activity finishes; otherwise it only finishes.
     */
    public static final void closeScreen(SubscriptionFragment2 fragment) {
        if (fragment.isFirstRun) {
            // apply writes the preference in the background; the isFirstRun field of this instance
            // keeps its old value.
            PreferenceManager.getDefaultSharedPreferences(ExtApplication.getAppContext()).edit().putBoolean("Shared Preference First Run App", false).apply();
            fragment.startActivity(new Intent(fragment.requireActivity(), MainActivity.class));
        }
        // Runs in both cases; requireActivity throws if the fragment is no longer attached.
        fragment.requireActivity().finish();
    }

    /**
     * Caches views by id. Returns null while getView() is null. A null lookup result is stored, but get
     * returns null for it, so the next call searches again.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Emptying the cache makes findCachedView search the current view again instead of returning
        // views found earlier.
        super.onDestroyView();
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Playback stops whenever the fragment leaves the started state.
     */
    @Override
    public void onStop() {
        super.onStop();
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        // Clearing selectedSound tells every page that nothing plays. The player object is kept,
        // so mediaPlayer stays non-null but not playing, and the next toggle takes its first
        // branch.
        this.selectedSound.setValue(null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // ViewModelProvider(this) ties the model to this fragment's ViewModelStore, not the
        // activity's.
        SubscriptionViewModel subscriptionViewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);
        this.billingViewModel = subscriptionViewModel;
        if (subscriptionViewModel != null) {
            // Observed with the view lifecycle owner, so the observer is removed with the view and
            // added again each time the view is recreated. A value the LiveData already holds is
            // delivered once the view is started.
            subscriptionViewModel.subscription.observe(getViewLifecycleOwner(), new Observer() {
                @Override
                public void onChanged(Object o) {
                    Subscription subscription = (Subscription) o;
                    // State 1 reports success and closes the screen; any other state reports a
                    // cancel and leaves the screen open.
                    if (subscription.getState() == 1) {
                        SubscriptionTracker.INSTANCE.reportOk(PaywallSource.DIALOG, null);
                        SubscriptionFragment2.closeScreen(SubscriptionFragment2.this);
                        return;
                    }
                    SubscriptionTracker.INSTANCE.reportCancel(PaywallSource.DIALOG, null);
                }
            });
            SubscriptionViewModel subscriptionViewModel2 = this.billingViewModel;
            if (subscriptionViewModel2 != null) {
                // Any emission, whatever its value, dismisses the progress shown by startPurchase.
                subscriptionViewModel2.purchaseSuccess.observe(getViewLifecycleOwner(), new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        ((LocalizedActivity) SubscriptionFragment2.this.requireActivity()).dismissProgress();
                    }
                });
                ((ImageButton) findCachedView(R.id.btn_close)).setOnClickListener(new SubscriptionClickListener2(1, this));
                // Spot views in page order, iv_1 at index 0 through iv_9 at index 8.
                // checkNotNullExpressionValue throws if the layout lacks one of them.
                ImageView[] imageViewArr = new ImageView[9];
                ImageView imageView1 = (ImageView) findCachedView(R.id.iv_1);
                Intrinsics.checkNotNullExpressionValue(imageView1, "iv_1");
                imageViewArr[0] = imageView1;
                ImageView imageView2 = (ImageView) findCachedView(R.id.iv_2);
                Intrinsics.checkNotNullExpressionValue(imageView2, "iv_2");
                imageViewArr[1] = imageView2;
                ImageView imageView3 = (ImageView) findCachedView(R.id.iv_3);
                Intrinsics.checkNotNullExpressionValue(imageView3, "iv_3");
                imageViewArr[2] = imageView3;
                ImageView imageView4 = (ImageView) findCachedView(R.id.iv_4);
                Intrinsics.checkNotNullExpressionValue(imageView4, "iv_4");
                imageViewArr[3] = imageView4;
                ImageView imageView5 = (ImageView) findCachedView(R.id.iv_5);
                Intrinsics.checkNotNullExpressionValue(imageView5, "iv_5");
                imageViewArr[4] = imageView5;
                ImageView imageView6 = (ImageView) findCachedView(R.id.iv_6);
                Intrinsics.checkNotNullExpressionValue(imageView6, "iv_6");
                imageViewArr[5] = imageView6;
                ImageView imageView7 = (ImageView) findCachedView(R.id.iv_7);
                Intrinsics.checkNotNullExpressionValue(imageView7, "iv_7");
                imageViewArr[6] = imageView7;
                ImageView imageView8 = (ImageView) findCachedView(R.id.iv_8);
                Intrinsics.checkNotNullExpressionValue(imageView8, "iv_8");
                imageViewArr[7] = imageView8;
                ImageView imageView9 = (ImageView) findCachedView(R.id.iv_9);
                Intrinsics.checkNotNullExpressionValue(imageView9, "iv_9");
                imageViewArr[8] = imageView9;
                this.spotList = imageViewArr;
                // Keeps selectedPage in step with the highlighted spot, so the first
                // onPageSelected turns off the right spot.
                this.selectedPage = this.startPage;
                if (imageViewArr != null) {
                    // Only the start spot gets its enabled drawable here; the others keep the
                    // drawable they already have.
                    imageViewArr[this.startPage].setImageResource(this.enabledSpots[this.selectedPage].intValue());
                    ViewPager viewPager = (ViewPager) findCachedView(R.id.pager);
                    FragmentManager fragmentManager = getChildFragmentManager();
                    // The child FragmentManager nests the pages inside this fragment, so they
                    // follow its lifecycle.
                    viewPager.setAdapter(new SpotPagerAdapter(fragmentManager));
                    ((ViewPager) findCachedView(R.id.pager)).setCurrentItem(this.startPage, false);
                    ((ViewPager) findCachedView(R.id.pager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        // Highlights the spot of the new page and shows only the arrows that can be used.
                        @Override
                        public void onPageSelected(int position) {
                            ImageView[] spots = SubscriptionFragment2.this.spotList;
                            if (spots == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("spotList");
                                throw null;
                            }
                            // Moving from page 3 to 4: spot 4 gets enabledSpots[4], then spot 3
                            // gets disabledSpots[3] and selectedPage becomes 4.
                            spots[position].setImageResource(SubscriptionFragment2.this.enabledSpots[position]);
                            ImageView[] spots2 = SubscriptionFragment2.this.spotList;
                            if (spots2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("spotList");
                                throw null;
                            }
                            // previous must be read before selectedPage is overwritten two lines
                            // below.
                            int previous = SubscriptionFragment2.this.selectedPage;
                            spots2[previous].setImageResource(SubscriptionFragment2.this.disabledSpots[previous]);
                            SubscriptionFragment2.this.selectedPage = position;
                            ImageButton hiddenButton;
                            // Page 0 hides prev and the last page (pageCount - 1 = 8) hides next.
                            // Any other page shows both. INVISIBLE keeps the layout space and
                            // takes no clicks.
                            if (position == 0) {
                                hiddenButton = (ImageButton) findCachedView(R.id.btn_prev);
                            } else {
                                if (position != SubscriptionFragment2.this.pageCount - 1) {
                                    ImageButton prevButton = (ImageButton) findCachedView(R.id.btn_prev);
                                    prevButton.setVisibility(View.VISIBLE);
                                    ImageButton nextButton = (ImageButton) findCachedView(R.id.btn_next);
                                    nextButton.setVisibility(View.VISIBLE);
                                    return;
                                }
                                hiddenButton = (ImageButton) findCachedView(R.id.btn_next);
                            }
                            hiddenButton.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onPageScrolled(int position, float offset, int offsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                    ((ImageButton) findCachedView(R.id.btn_next)).setOnClickListener(new SubscriptionClickListener2(2, this));
                    ((ImageButton) findCachedView(R.id.btn_prev)).setOnClickListener(new SubscriptionClickListener2(3, this));
                    // Same visibility rule as the page listener, applied once for startPage. The
                    // listener was registered only after the setCurrentItem call.
                    int i = this.startPage;
                    if (i == 0) {
                        ImageButton imageButton10 = (ImageButton) findCachedView(R.id.btn_prev);
                        imageButton10.setVisibility(View.INVISIBLE);
                    } else if (i != this.pageCount - 1) {
                        ImageButton imageButton11 = (ImageButton) findCachedView(R.id.btn_prev);
                        imageButton11.setVisibility(View.VISIBLE);
                        ImageButton imageButton12 = (ImageButton) findCachedView(R.id.btn_next);
                        imageButton12.setVisibility(View.VISIBLE);
                    } else {
                        ImageButton imageButton13 = (ImageButton) findCachedView(R.id.btn_next);
                        imageButton13.setVisibility(View.INVISIBLE);
                    }
                    Button button = (Button) findCachedView(R.id.btn_1_year_buy);
                    // billingViewModel was assigned above, so getBillingViewModel returns here.
                    // The annual product's price fills the format argument of
                    // subscriptions_price_per_year.
                    String text = getString(R.string.subscriptions_price_per_year, getBillingViewModel(this).getAnnualProduct().price);
                    button.setText(text);
                    TextView textView = (TextView) findCachedView(R.id.tv_terms_of_service);
                    // LinkMovementMethod makes links in the HTML text clickable; the privacy
                    // policy text gets the same treatment below.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    TextView textView2 = (TextView) findCachedView(R.id.tv_terms_of_service);
                    textView2.setText(Html.fromHtml(getResources().getString(R.string.subscriptions_terms_of_use)));
                    TextView textView3 = (TextView) findCachedView(R.id.tv_privacy_policy);
                    textView3.setMovementMethod(LinkMovementMethod.getInstance());
                    TextView textView4 = (TextView) findCachedView(R.id.tv_privacy_policy);
                    textView4.setText(Html.fromHtml(getResources().getString(R.string.subscriptions_privacy_policy)));
                    ((Button) findCachedView(R.id.btn_1_month_buy)).setText(R.string.subscriptions_start_trial);
                    ((Button) findCachedView(R.id.btn_1_month_buy)).setOnClickListener(new SubscriptionClickListener2(6, this));
                    ((Button) findCachedView(R.id.btn_1_year_buy)).setText(R.string.subscriptions_skip_trial);
                    ((Button) findCachedView(R.id.btn_1_year_buy)).setOnClickListener(new SubscriptionClickListener2(0, this));
                    if (this.isFirstRun) {
                        // On first run the close button appears only after the countdown ends.
                        ImageButton imageButton14 = (ImageButton) findCachedView(R.id.btn_close);
                        imageButton14.setVisibility(View.INVISIBLE);
                        // The handler uses the main looper, so each countdown value sent from the
                        // worker thread is handled on the UI thread, where views may be changed.
                        new Thread(new TimerRunnable(new Handler(Looper.getMainLooper(), new Handler.Callback() {
                            @Override
                            public final boolean handleMessage(Message it) {
                                // what carries the countdown value; 0 ends the countdown by hiding
                                // the timer and showing the close button.
                                if (it.what == 0) {
                                    TextView textView = (TextView) SubscriptionFragment2.this.findCachedView(R.id.tv_timer);
                                    // findCachedView returns null once getView() is null, while the thread
                                    // keeps sending messages.
                                    if (textView != null) {
                                        textView.setVisibility(View.INVISIBLE);
                                    }
                                    ImageButton imageButton = (ImageButton) SubscriptionFragment2.this.findCachedView(R.id.btn_close);
                                    if (imageButton != null) {
                                        imageButton.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Runs for every value, 0 included, after the branch above.
                                TextView textView2 = (TextView) SubscriptionFragment2.this.findCachedView(R.id.tv_timer);
                                if (textView2 != null) {
                                    textView2.setText(String.valueOf(it.what));
                                }
                                // true marks the message as handled.
                                return true;
                            }
                        }))).start();
                        return;
                    }
                    return;
                }
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("billingViewModel");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("billingViewModel");
        throw null;
    }

    /**
     * Also empties the view cache, as onDestroyView does.
     */
    @Override
    public void onViewDestroyed() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_subscriptions_new_synotia, viewGroup, false);
    }

    @Override
    public boolean handleBackPress() {
        return true;
    }
}

/*
 * Runs a nine-page paywall: a pager of premium pages, a row of nine spot icons marking the current
 * page, prev and next arrows, a 3-month buy button and sound previews. onViewCreated gets the
 * fragment-scoped SubscriptionViewModel, observes its subscription and purchaseSuccess through the
 * view lifecycle, and wires each button to a SubscriptionClickListener whose action code calls
 * back into this fragment. Page fragments share the selectedSound LiveData and call a
 * PreviewToggleAction, which drives the single player field; onStop releases that player. View
 * lookups go through findCachedView, whose cache is cleared when the view is destroyed, so a
 * recreated view is searched afresh.
 */
package app.subscription;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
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
import androidx.viewpager.widget.ViewPager;

import app.billing.SubscriptionViewModel;
import app.events.SingleLiveEvent;
import app.permission.ui.LocalizedActivity;
import app.permission.ui.PermissionFragment;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.main.MainActivity;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.models.billing.Subscription;
import belraro.analytics.PaywallSource;
import belraro.analytics.SubscriptionTracker;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionFragment extends PermissionFragment {

    public static final int INITIAL_PAGE = 0;
    public SubscriptionViewModel billingViewModel;
    /**
     * Index of the page whose spot shows its active icon; onPageSelected resets that spot before
     * moving the index to the new page.
     */
    public int currentPage;
    /**
     * The adapter builds this many page fragments and onPageSelected treats pageCount - 1 as the
     * last page, so it must stay equal to the nine entries of each icon array and of spotViews.
     */
    public final int pageCount = 9;
    /**
     * Index into TrackResources.sounds of the selected preview, or null when none is; every page
     * fragment gets this same LiveData, so all pages see one selection.
     */
    public MutableLiveData<Integer> selectedSound;
    /**
     * The one MediaPlayer shared by all pages; it is null before the first preview and after
     * onStop, and between those it may hold a stopped or finished player.
     */
    public MediaPlayer player;
    /**
     * activeIcons and inactiveIcons run parallel by page: spot i shows activeIcons[i] while page i
     * is current and inactiveIcons[i] after it is left.
     */
    public final Integer[] activeIcons;
    public final Integer[] inactiveIcons;

    /**
     * Spot views for pages 0 to 8, filled in onViewCreated from iv_1 to iv_9.
     */
    public ImageView[] spotViews;

    /**
     * Read only by closeScreen; when true, closing opens MainActivity before finishing.
     */
    public boolean openMainOnClose;
    /**
     * View lookups by id, created on first use and cleared in onDestroyView and onViewDestroyed.
     */
    public HashMap viewCache;

    public SubscriptionFragment() {
        selectedSound = new MutableLiveData<>();
        activeIcons =
                new Integer[] {
                    R.drawable.svg_cn_buy_1_e,
                    R.drawable.svg_cn_buy_2_e,
                    R.drawable.svg_cn_buy_3_e,
                    R.drawable.svg_cn_buy_4_e,
                    R.drawable.svg_cn_buy_5_e,
                    R.drawable.svg_cn_buy_6_e,
                    R.drawable.svg_cn_buy_7_e,
                    R.drawable.svg_cn_buy_8_e,
                    R.drawable.svg_cn_buy_9_e
                };
        inactiveIcons =
                new Integer[] {
                    R.drawable.svg_cn_buy_1_d,
                    R.drawable.svg_cn_buy_2_d,
                    R.drawable.svg_cn_buy_3_d,
                    R.drawable.svg_cn_buy_4_d,
                    R.drawable.svg_cn_buy_5_d,
                    R.drawable.svg_cn_buy_6_d,
                    R.drawable.svg_cn_buy_7_d,
                    R.drawable.svg_cn_buy_8_d,
                    R.drawable.svg_cn_buy_9_d
                };
    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching (false) because the fragment framework adds the returned view
        // to the container itself.
        return layoutInflater.inflate(
                R.layout.fragment_subscriptions_special,
                viewGroup,
                false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy; without clearing, findCachedView would
        // hand them back for the next view because it checks the cache first.
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Stops the current preview and passes null to selectedSound, as when a preview is toggled
     * off, and releases the player; the next tap creates a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        selectedSound.setValue(null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // ViewModelProvider(this) scopes the model to this fragment, so a recreated view gets the
        // same instance for as long as the fragment lives.
        this.billingViewModel =
                new ViewModelProvider(this).get(SubscriptionViewModel.class);
        SubscriptionViewModel subscriptionViewModel = this.billingViewModel;
        // Both observers use the view lifecycle owner, so they go away with the view and a
        // recreated view does not stack a second one. LiveData hands its latest value to an
        // observer once it is active, so a subscription already in state 1 reports success and
        // closes the screen as soon as it starts.
        subscriptionViewModel.subscription.observe(getViewLifecycleOwner(), new Observer<Subscription>() {
            @Override
            public void onChanged(Subscription subscription) {
                PaywallSource paywallSource = PaywallSource.DIALOG;
                // State 1 counts as subscribed; every other state is reported as a cancel and
                // leaves the screen open.
                if (subscription.getState() == 1) {
                    SubscriptionTracker.INSTANCE.reportOk(paywallSource, null);
                    closeScreen();
                    return;
                }
                SubscriptionTracker.INSTANCE.reportCancel(paywallSource, null);
            }
        });
        SubscriptionViewModel subscriptionViewModel2 = this.billingViewModel;
        if (subscriptionViewModel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingViewModel");
            throw null;
        }
        SingleLiveEvent boolLiveEvent = subscriptionViewModel2.purchaseSuccess;
        // Dismisses the progress that action 3 shows, whatever the Boolean value is.
        boolLiveEvent.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean t) {
                ((LocalizedActivity) requireActivity()).dismissProgress();
            }
        });
        ((ImageButton)
                findCachedView(R.id.btn_close_buy))
                .setOnClickListener(new SubscriptionClickListener(0, this));
        // Slot k holds the view of iv_(k+1), so a spot's index equals its page index;
        // checkNotNullExpressionValue throws a NullPointerException if the layout lacks one of
        // these ids.
        ImageView[] imageList = new ImageView[9];
        ImageView iv_1 = (ImageView) findCachedView(R.id.iv_1);
        Intrinsics.checkNotNullExpressionValue(iv_1, "iv_1");
        imageList[0] = iv_1;
        ImageView iv_2 = (ImageView) findCachedView(R.id.iv_2);
        Intrinsics.checkNotNullExpressionValue(iv_2, "iv_2");
        imageList[1] = iv_2;
        ImageView iv_3 = (ImageView) findCachedView(R.id.iv_3);
        Intrinsics.checkNotNullExpressionValue(iv_3, "iv_3");
        imageList[2] = iv_3;
        ImageView iv_4 = (ImageView) findCachedView(R.id.iv_4);
        Intrinsics.checkNotNullExpressionValue(iv_4, "iv_4");
        imageList[3] = iv_4;
        ImageView iv_5 = (ImageView) findCachedView(R.id.iv_5);
        Intrinsics.checkNotNullExpressionValue(iv_5, "iv_5");
        imageList[4] = iv_5;
        ImageView iv_6 = (ImageView) findCachedView(R.id.iv_6);
        Intrinsics.checkNotNullExpressionValue(iv_6, "iv_6");
        imageList[5] = iv_6;
        ImageView iv_7 = (ImageView) findCachedView(R.id.iv_7);
        Intrinsics.checkNotNullExpressionValue(iv_7, "iv_7");
        imageList[6] = iv_7;
        ImageView iv_8 = (ImageView) findCachedView(R.id.iv_8);
        Intrinsics.checkNotNullExpressionValue(iv_8, "iv_8");
        imageList[7] = iv_8;
        ImageView iv_9 = (ImageView) findCachedView(R.id.iv_9);
        Intrinsics.checkNotNullExpressionValue(iv_9, "iv_9");
        imageList[8] = iv_9;
        spotViews = imageList;
        // Only spot 0 is set here, to match the pager starting on page 0.
        currentPage = 0;
        ImageView[] imageViewArr = spotViews;
        imageViewArr[0].setImageResource(activeIcons[0]);
        ViewPager viewPager = (ViewPager) findCachedView(R.id.pager);
        FragmentManager fragmentManager = getChildFragmentManager();
        // The child fragment manager makes the page fragments children of this fragment, so they
        // follow its lifecycle.
        viewPager.setAdapter(new SubscriptionPagerAdapter(fragmentManager));
        ((ViewPager) findCachedView(R.id.pager)).setCurrentItem(0, false);
        ((ViewPager) findCachedView(R.id.pager))
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Example from page 2 to page 3: spot 3 gets activeIcons[3], then spot 2
                        // gets inactiveIcons[2], and currentPage becomes 3.
                        ImageView[] imageViewArr = spotViews;
                        if (imageViewArr != null) {
                            imageViewArr[i]
                                               .setImageResource(activeIcons[i]);
                            ImageView[] imageViewArr2 = spotViews;
                            if (imageViewArr2 != null) {
                                imageViewArr2[currentPage].setImageResource(inactiveIcons[currentPage]);
                                currentPage = i;
                                // The first page hides prev and the last page hides next. Any
                                // other page shows both arrows.
                                if (i == 0) {
                                    ImageButton imageButton = (ImageButton)
                                            findCachedView(R.id.btn_prev);
                                    imageButton.setVisibility(View.INVISIBLE);
                                } else {
                                    if (i == pageCount - 1) {
                                        ImageButton imageButton2 = (ImageButton)
                                                findCachedView(R.id.btn_next);
                                        imageButton2.setVisibility(View.INVISIBLE);
                                        return;
                                    }
                                    ImageButton imageButton3 = (ImageButton)
                                            findCachedView(R.id.btn_prev);
                                    imageButton3.setVisibility(View.VISIBLE);
                                    ImageButton imageButton4 = (ImageButton) SubscriptionFragment.this
                                            .findCachedView(R.id.btn_next);
                                    imageButton4.setVisibility(View.VISIBLE);
                                    return;
                                }
                                return;
                            }
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("spotList");
                        throw null;
                    }
                });
        ((ImageButton)
                findCachedView(R.id.btn_next))
                .setOnClickListener(new SubscriptionClickListener(1, this));
        ((ImageButton)
                findCachedView(R.id.btn_prev))
                .setOnClickListener(new SubscriptionClickListener(2, this));
        // The page-change listener is added after page 0 is set, so it is not called for the start
        // page, and prev is hidden here instead.
        ImageButton imageButton = (ImageButton)
                findCachedView(R.id.btn_prev);
        imageButton.setVisibility(View.INVISIBLE);
        TextView textView = (TextView)
                findCachedView(R.id.tv_then_price);
        SubscriptionViewModel subscriptionViewModel3 = this.billingViewModel;
        // The buy button is wired only inside this branch, so a buy click can happen only after
        // billingViewModel is set; the price text shows the 3-month product's price.
        if (subscriptionViewModel3 != null) {
            textView.setText(
                    getString(R.string.subscriptions_price_per_3_months,
                            subscriptionViewModel3.get3MonthProduct().price));

            TextView textView2 = (TextView)
                    findCachedView(R.id.tv_terms_of_service);
            // LinkMovementMethod makes the links in the HTML strings tappable once fromHtml has
            // turned their markup into spans.
            textView2.setMovementMethod(
                    LinkMovementMethod.getInstance());
            TextView textView3 = (TextView)
                    findCachedView(R.id.tv_terms_of_service);
            textView3.setText(Html.fromHtml(getResources().getString(
                    R.string.subscriptions_terms_of_use)));
            TextView textView4 = (TextView)
                    findCachedView(R.id.tv_privacy_policy);
            textView4.setMovementMethod(
                    LinkMovementMethod.getInstance());
            TextView textView5 = (TextView)
                    findCachedView(R.id.tv_privacy_policy);
            textView5.setText(Html.fromHtml(getResources().getString(
                    R.string.subscriptions_privacy_policy)));
            ((Button)
                    findCachedView(R.id.btn_3_month_buy))
                    .setOnClickListener(new SubscriptionClickListener(3, this));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("billingViewModel");
            throw null;
        }
    }

    /**
     * Returns the view with id i under getView() and caches it. While getView() is null it returns null and caches
     * nothing. A stored null counts as a miss, so that id is searched again on the next call.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    /**
     * Clears cached views, as onDestroyView does.
     */
    @Override
    public void onViewDestroyed() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Back closes the screen the same way as the close button and then returns true.
     */
    @Override
    public boolean handleBackPress() {
        closeScreen();
        return true;
    }

    /**
     * Starts MainActivity first when openMainOnClose is set, then finishes the activity returned
     * by requireActivity().
     */
    public final void closeScreen() {
        if (openMainOnClose) {
            startActivity(new Intent(requireContext(), MainActivity.class));
        }
        requireActivity().finish();
    }

    /**
     * When a preview ends by itself, clearing selectedSound turns the page's button back to play.
     */
    final class PlaybackFinishedHandler implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            selectedSound.setValue(null);
        }
    }

    /**
     * Builds all pageCount page fragments in its constructor, and getItem returns those same
     * instances, so each page keeps the shared selectedSound and its own PreviewToggleAction.
     */
    public final class SubscriptionPagerAdapter extends FragmentPagerAdapter {
        public final PremiumPageFragment[] fragments;

        public SubscriptionPagerAdapter(FragmentManager fm) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and the
            // others go no further than started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            int length = pageCount;
            fragments = new PremiumPageFragment[length];
            for (int i = 0; i < length; i++) {
                // Each page gets its index, the shared selectedSound and a new PreviewToggleAction
                // that works on the outer player field.
                fragments[i] = PremiumPageFragment.newInstance(
                        i, selectedSound, new PreviewToggleAction());
            }
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls getItem only for a position whose fragment is not already
            // in the fragment manager.
            PremiumPageFragment premiumPageFragment = fragments[i];
            Intrinsics.checkNotNull(premiumPageFragment);
            return premiumPageFragment;
        }

        /**
         * Called by a page with a sound index; it either stops that preview or makes it the one
         * that plays.
         */
        final class PreviewToggleAction extends Lambda<Unit> implements Function1<Integer, Unit> {
            public PreviewToggleAction() {
                super(1);
            }

            @Override
            public Unit invoke(Integer p) {
                // p indexes TrackResources.sounds and must be within its bounds.
                final int intValue = ((Number) p).intValue();
                MediaPlayer mediaPlayer = player;
                // A player that has finished is not playing, so it is released and replaced.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Playing with the same index selected: the tap stops playback and clears the
                    // selection, while the stopped player stays in player until the next tap or
                    // onStop releases it.
                    Integer num = selectedSound.getValue();
                    if (num != null && num == intValue) {
                        MediaPlayer mediaPlayer2 = player;
                        Intrinsics.checkNotNull(mediaPlayer2);
                        mediaPlayer2.stop();
                        selectedSound.setValue(null);
                    } else {
                        // A different sound while one plays: the selection moves first, then the
                        // old player is stopped and released and a new one starts. Example: with
                        // sound 2 playing, a tap on 4 sets selectedSound to 4 and plays sounds[4].
                        selectedSound.setValue(intValue);
                        MediaPlayer mediaPlayer3 = player;
                        Intrinsics.checkNotNull(mediaPlayer3);
                        mediaPlayer3.stop();
                        mediaPlayer3.release();
                        // MediaPlayer.create returns null when the resource can't be prepared, and
                        // the checkNotNull below then throws a NullPointerException.
                        player = MediaPlayer.create(
                                ExtApplication.getAppContext(),
                                TrackResources.sounds[intValue]);
                        MediaPlayer mediaPlayer4 = player;
                        Intrinsics.checkNotNull(mediaPlayer4);
                        mediaPlayer4.start();
                        MediaPlayer mediaPlayer5 = player;
                        Intrinsics.checkNotNull(mediaPlayer5);
                        // The completion handler clears selectedSound when this preview ends by
                        // itself.
                        mediaPlayer5.setOnCompletionListener(
                                new PlaybackFinishedHandler());
                    }
                } else {
                    // Nothing playing, whether there is no player, a stopped one or a finished
                    // one: select the sound, release any old player and start a new one.
                    selectedSound.setValue(intValue);
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    player = MediaPlayer.create(
                            ExtApplication.getAppContext(),
                            TrackResources.sounds[intValue]);
                    MediaPlayer mediaPlayer6 = player;
                    Intrinsics.checkNotNull(mediaPlayer6);
                    mediaPlayer6.start();
                    MediaPlayer mediaPlayer7 = player;
                    Intrinsics.checkNotNull(mediaPlayer7);
                    mediaPlayer7.setOnCompletionListener(
                            new PlaybackFinishedHandler());
                }
                // Unit.INSTANCE is the result that Function1<Integer, Unit> requires.
                return Unit.INSTANCE;
            }
        }
    }
}

/*
 * Shows a subscription banner that plays one of six video clips chosen at random. A separately
 * created MediaPlayer plays the sound clip at the same index, and the screen also has a mute
 * toggle, a pulsing buy button, the monthly price and a close icon that appears after a countdown.
 * onViewCreated wires everything together, looking views up through findCachedView. The sound
 * player sits in a shared Ref.ObjectRef that the completion listener, the mute toggle and both
 * button listeners read, and onDestroyView releases it. The countdown runs on a worker thread that
 * posts each value to a Handler, which updates the timer text.
 */
package app.banner;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.brararen.LoopAnimatorListener;
import app.billing.SubscriptionViewModel;
import app.events.SingleLiveEvent;
import app.permission.ui.LocalizedActivity;
import app.permission.ui.PermissionFragment;
import app.recording.CoroutineUtils;

import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.activities.main.MainActivity;
import com.evnovio.belraro.gui.extended.ExtApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * The hosting activity is cast to LocalizedActivity for showProgress and dismissProgress, so it
 * must be one.
 */
public final class BannerFragment extends PermissionFragment {

    /**
     * Set in onViewCreated from this fragment's ViewModelProvider; every path that reads it throws
     * Kotlin's uninitialized-property exception if it is still null.
     */
    public SubscriptionViewModel billingViewModel;

    /**
     * Maps view ids to found views; created lazily by findCachedView and emptied in onDestroyView
     * so views from a destroyed layout are never returned.
     */
    public HashMap viewCache;

    /**
     * The banner's sound player holder; its player is released with the view.
     */
    public Ref.ObjectRef playerRef;


    /**
     * Returns the cached view for the id, or looks it up in the current root view and caches the
     * result; with no root view it returns null without caching. A cached null does not stick,
     * because a null from the map falls through to a fresh lookup.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        View findViewById = rootView.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sound stops with the view; a recreated view starts its own player.
        if (playerRef != null) {
            ((MediaPlayer) playerRef.element).release();
        }
        // Clearing after the view is destroyed makes lookups on a recreated view start fresh.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Empties the cache without touching the player; a null cache means nothing has been looked up
     * yet.
     */
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    // onViewCreated
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Scoped to this fragment, so the same SubscriptionViewModel instance comes back across
        // view recreations while the fragment lives.
        this.billingViewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);


        // The holder is stored both in the field and in a final local, so the anonymous listeners
        // and onDestroyView share one holder whose element can be swapped.
        final Ref.ObjectRef playerRef = this.playerRef = new Ref.ObjectRef();
        // Sound and video are both picked by currentIndex, so index 2, for example, pairs
        // videoRawIds[2] with videoUris[2].
        playerRef.element = MediaPlayer.create(ExtApplication.getAppContext(), videoRawIds[currentIndex]);
        ((MediaPlayer) playerRef.element).start();
        ((MediaPlayer) playerRef.element).setVolume(0.0f, 0.0f);
        // The player starts at volume 0 and the toggle starts unchecked, matching the listener's
        // rule that unchecked means volume 0 and checked means 1.
        ToggleButton toggleButton = (ToggleButton) findCachedView(R.id.tbtn_mute);
        toggleButton.setChecked(false);
        ((ToggleButton) findCachedView(R.id.tbtn_mute)).setOnCheckedChangeListener(new MuteToggleListener(playerRef));

        ((VideoView) findCachedView(R.id.videoView)).setVideoURI(videoUris[currentIndex]);
        ((VideoView) findCachedView(R.id.videoView)).start();
        ((VideoView) findCachedView(R.id.videoView)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // The video restarts with the same index, and the player is replaced each time. The
            // old player is stopped and released before the holder points at the new one.
            @Override
            public final void onCompletion(MediaPlayer mediaPlayer) {
                ((VideoView) BannerFragment.this.findCachedView(R.id.videoView)).setVideoURI(videoUris[currentIndex]);
                ((VideoView) BannerFragment.this.findCachedView(R.id.videoView)).start();
                ((MediaPlayer) playerRef.element).stop();
                ((MediaPlayer) playerRef.element).release();

                // Reusing currentIndex keeps sound and video paired; the new player starts
                // together with the restarted video.
                playerRef.element =  MediaPlayer.create(ExtApplication.getAppContext(), videoRawIds[currentIndex]);
                ((MediaPlayer) playerRef.element).start();

                // The new player takes its volume from the toggle's current state, so sound that
                // was unmuted stays audible across loops.
                ToggleButton toggleButton = (ToggleButton) findCachedView(R.id.tbtn_mute);
                float value = 0.0f;
                if (toggleButton.isChecked()) {
                    value = 1.0f;
                }
                ((MediaPlayer) playerRef.element).setVolume(value, value);
            }
        });

        // Scales the buy button from 1.0 to 1.2 and back on both axes over 1000 ms after a 2000 ms
        // delay; LoopAnimatorListener is given the set itself.
        Button btnBuy = (Button) findCachedView(R.id.btn_buy);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(btnBuy, "scaleX", 1.0f, 1.2f, 1.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(btnBuy, "scaleY", 1.0f, 1.2f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new LoopAnimatorListener(animatorSet));
        animatorSet.setStartDelay(2000L);
        animatorSet.setDuration(1000L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        // with() makes both scale animators run at the same time, so the button grows evenly.
        animatorSet.play(animator1).with(animator2);
        animatorSet.start();
        ((Button) findCachedView(R.id.btn_buy)).setOnClickListener(new PlayerButtonListener(0,this, playerRef));


        // The null branches at the end throw Kotlin's uninitialized-property exception; the
        // assignment above has already set the field.
        SubscriptionViewModel subscriptionViewModel = this.billingViewModel;
        if (subscriptionViewModel != null) {
            SingleLiveEvent<Boolean> singleLiveEvent = subscriptionViewModel.purchaseSuccess;
            LifecycleOwner viewLifecycleOwner = this.getViewLifecycleOwner();
            // Observed with the view's lifecycle owner, so the observer is removed when the view
            // is destroyed and added again when onViewCreated runs on a new view.
            singleLiveEvent.observe(viewLifecycleOwner, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean bool) {
                    ((LocalizedActivity) BannerFragment.this.requireActivity()).dismissProgress();

                    // Progress is dismissed for any result; only true leaves for MainActivity,
                    // while false keeps the banner on screen.
                    if (bool) {
                        BannerFragment.this.returnToMain();
                    }
                }
            });

            // The close icon stays invisible but keeps its layout space until the countdown
            // reaches 0.
            ImageView ivClose = (ImageView) findCachedView(R.id.iv_banner_close);
            ivClose.setVisibility(View.INVISIBLE);

            ((ImageView) findCachedView(R.id.iv_banner_close)).setOnClickListener(new PlayerButtonListener(1, this, playerRef));

            TextView textView = (TextView) findCachedView(R.id.tv_price_per_month);
            Locale locale = Locale.getDefault();
            // The format string gets the month product's price as its single argument and is
            // formatted with the default locale.
            String priceFormat = getString(R.string.banner_price_per_month_1);
            SubscriptionViewModel subscriptionViewModel2 = this.billingViewModel;
            if (subscriptionViewModel2 != null) {
                String price = subscriptionViewModel2.getMonthProduct().price;
                String format = String.format(locale, priceFormat, price);
                textView.setText(format);

                ((TextView) findCachedView(R.id.tv_banner_title)).setText(bannerTitles[currentIndex]);

                // LinkMovementMethod makes the links in the Html.fromHtml text clickable; the
                // terms and privacy views are set up the same way.
                TextView tvTerms = (TextView) findCachedView(R.id.tv_terms_of_service);
                tvTerms.setMovementMethod(LinkMovementMethod.getInstance());

                TextView tv = (TextView) findCachedView(R.id.tv_terms_of_service);
                tv.setText(Html.fromHtml(getResources().getString(R.string.subscriptions_terms_of_use)));

                TextView tvPrivacy = (TextView) findCachedView(R.id.tv_privacy_policy);
                tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

                TextView privacy = (TextView) findCachedView(R.id.tv_privacy_policy);
                privacy.setText(Html.fromHtml(getResources().getString(R.string.subscriptions_privacy_policy)));

                // The Handler binds to the thread running onViewCreated, so its callback runs
                // there and may touch views; each message's what field holds the seconds left.
                Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public final boolean handleMessage(Message msg) {
                        // At 0 the timer hides and the close icon appears, and the text is still
                        // set to "0" below. For what 3, only the text changes, to "3". The null
                        // checks cover messages that arrive after the view is gone, when
                        // findCachedView returns null.
                        if (msg.what == 0) {
                            TextView textView = (TextView) BannerFragment.this.findCachedView(R.id.tv_timer);
                            if (textView != null) {
                                textView.setVisibility(View.INVISIBLE);
                            }
                            ImageView imageView = (ImageView) BannerFragment.this.findCachedView(R.id.iv_banner_close);
                            if (imageView != null) {
                                imageView.setVisibility(View.VISIBLE);
                            }
                        }
                        TextView textView2 = (TextView) BannerFragment.this.findCachedView(R.id.tv_timer);
                        if (textView2 != null) {
                            textView2.setText(String.valueOf(msg.what));
                        }
                        return true;
                    }
                });

                // The worker only sleeps and sends messages; it holds the Handler but no views.
                Thread thread = new Thread(new CountdownRunnable(handler));
                thread.start();

            } else {
                Intrinsics.throwUninitializedPropertyAccessException("billingViewModel");
                throw null;
            }



        } else {
            Intrinsics.throwUninitializedPropertyAccessException("billingViewModel");
            throw null;
        }
    }

    /**
     * Finishes the hosting activity after starting MainActivity, so back navigation does not
     * return to the banner.
     */
    private final void returnToMain() {
        startActivity(new Intent(requireContext(), MainActivity.class));
        requireActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_banner, container, false);
    }

    /**
     * Reads the holder's element on each change, so it controls whichever player the completion
     * listener installed most recently.
     */
    private static final class MuteToggleListener implements CompoundButton.OnCheckedChangeListener {

        final Ref.ObjectRef playerRef;

        MuteToggleListener(Ref.ObjectRef playerRef) {
            this.playerRef = playerRef;
        }

        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            float value = 0.0f;
            if (isChecked) {
                value = 1.0f;
            }
            ((MediaPlayer) this.playerRef.element).setVolume(value, value);
        }
    }

    /**
     * Sends one empty message per value from CoroutineUtils.downTo(5, 0), sleeping 1000 ms after
     * each one, including the last.
     */
    private static final class CountdownRunnable implements Runnable {
        final Handler handler;

        public CountdownRunnable(Handler handler) {
            this.handler = handler;
        }

        @Override
        public final void run()  {
            try {
                Iterator<Integer> iterator = CoroutineUtils.downTo(5, 0).iterator();
                while (iterator.hasNext()) {
                    int seconds = ((IntIterator) iterator).nextInt();
                    handler.sendEmptyMessage(seconds);
                    Thread.sleep(1000);
                }
            } catch (Throwable th) {
                // Any Throwable, including an InterruptedException from sleep, goes through
                // rethrow and ends the thread.
                throw rethrow(th);
            }
        }

        // Rethrows checked exceptions without declaring them
        private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
            // The cast to T is erased at runtime, so the original exception object is thrown as
            // is.
            throw (T) e;
        }
    }

    /**
     * One class serves two buttons: action 0 is the buy button and action 1 the close icon. owner
     * must be a BannerFragment and player the shared Ref.ObjectRef, since both are cast back.
     */
    private static final class PlayerButtonListener implements View.OnClickListener {
        final int action;
        final Object owner;
        final Object player;

        public PlayerButtonListener(int action, Object owner, Object player) {
            this.action = action;
            this.owner = owner;
            this.player = player;
        }

        @Override
        public final void onClick(View view) {
            BannerFragment banner;
            switch (this.action) {
                case 0:
                    SubscriptionViewModel subscriptionViewModel = ((BannerFragment) this.owner).billingViewModel;
                    if (subscriptionViewModel != null) {
                        FragmentActivity activity = ((BannerFragment) this.owner).requireActivity();
                        SubscriptionViewModel subscriptionViewModel2 = ((BannerFragment) this.owner).billingViewModel;
                        if (subscriptionViewModel2 != null) {
                            // Progress shows and playback stops only when purchase returns true;
                            // false leaves video and sound running.
                            if (subscriptionViewModel.purchase(activity, subscriptionViewModel2.getMonthProduct().id)) {

                                ((LocalizedActivity) ((BannerFragment) this.owner).requireActivity()).showProgress();

                                ((VideoView) ((BannerFragment) this.owner).findCachedView(R.id.videoView)).stopPlayback();
                                ((MediaPlayer) ((Ref.ObjectRef) this.player).element).stop();
                                return;
                            }
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("billingViewModel");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("billingViewModel");
                    throw null;
                // Closing stops video and sound before leaving; the player itself is released in
                // onDestroyView.
                case 1:
                    ((VideoView) ((BannerFragment) this.owner).findCachedView(R.id.videoView)).stopPlayback();
                    ((MediaPlayer) ((Ref.ObjectRef) this.player).element).stop();
                    banner = (BannerFragment) this.owner;
                    banner.returnToMain();
                    break;
                default:
                    // Any other action ends in the NullPointerException that throw null produces.
                    throw null;
            }
        }
    }

    /**
     * String resource ids indexed by currentIndex, like the two video arrays, so all three need
     * six entries in the same order.
     */
    public final Integer[] bannerTitles = {
            R.string.banner_title_1,
            R.string.banner_title_2,
            R.string.banner_title_3,
            R.string.banner_title_4,
            R.string.banner_title_5,
            R.string.banner_title_6};

    public final Integer[] videoRawIds = {R.raw.noise_suppression_m, R.raw.video_player_youtube_m, R.raw.lorranor_m, R.raw.music_video_radio_m, R.raw.super_boost_m, R.raw.lessons_m};

    /**
     * Built when the fragment instance is created, so the application context must already be
     * available; each URI names the video counterpart of the raw sound clip at the same index.
     */
    public final Uri[] videoUris = {
            Uri.parse("android.resource://" + ExtApplication.getAppContext().getPackageName() + "/raw/noise_suppression_v"),
            Uri.parse("android.resource://" + ExtApplication.getAppContext().getPackageName() + "/raw/video_player_youtube_v"),
            Uri.parse("android.resource://" + ExtApplication.getAppContext().getPackageName() + "/raw/lorranor_v"),
            Uri.parse("android.resource://" + ExtApplication.getAppContext().getPackageName() + "/raw/music_video_radio_v"),
            Uri.parse("android.resource://" + ExtApplication.getAppContext().getPackageName() + "/raw/super_boost_v"),
            Uri.parse("android.resource://" + ExtApplication.getAppContext().getPackageName() + "/raw/lessons_v")};

    /**
     * Drawn once per fragment instance, from 0 to 5, so a recreated view keeps the same clip and
     * title.
     */
    public final int currentIndex = new Random().nextInt(6);
}

package app.hearing.belraro;

import android.Manifest;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import belraro.audio.MicRecorder;
import belraro.audio.ToneFader;
import app.profile.ProfileStore;
import app.audio.volume.VolumeController;
import app.permission.ui.ScreenFragment;
import app.permission.ui.ToolbarActivity;
import app.brararen.AppUtils;
import app.support.res.loader.DrawableLoader;
import com.evnovio.belraro.R;
import com.evnovio.belraro.gui.customView.BalanceHeadsetView;
import com.evnovio.belraro.gui.customView.NoiseLevelView;
import com.evnovio.belraro.models.profile.Profile;

import java.util.Locale;

/**
 * Fragment w którym znajdują się elementy graficzne testu Belraro
 */
public class BelraroTestFragment extends ScreenFragment {

    //Częstotliwości dla testu, w kolejności kolejnych kółek
    public static final double FREQUENCIES_HZ[] = {1000d, 125d, 250d, 500d, 2000d, 3000d, 4000d, 8000d};

    /** Profil edytowanego ustawienia*/
    public Profile profile;

    /** Czy pierwsze kółko testu ma zostać uruchomione od razu po utworzeniu widoku */
    public boolean autoStart;

    /** Widoki kolejnych indeksów testu Belraro oznaczone liczbami 1, 2, ... , 8 */
    public ImageView circleImageViews[] = new ImageView[8];

    /** Obiekt generujący ton */
    public ToneFader toneGenerator;

    /** Widok z suwakami balansu */
    public BalanceHeadsetView balanceView;

    /** Przycisk odtworzenia standardowego tonu */
    public Button standardButton;

    /** Przycisk powrotu do odtworzenia poprzedniego indeksu */
    public Button backButton;

    /** Przycisk do odtworzenia kolejnego indeksu */
    public Button nextButton;

    /** Element sygnalizujący aktualny poziom głosu otoczenia */
    public NoiseLevelView noiseLevelView;

    /** Obiekt listenera do komunikacji z aktywnością nadrzędną */
    public BelraroTestListener listener;

    /** Parametry przekazywane do generatora tonu */
    private final static double FULL_SCALE_DB = 90d;

    private final static double NOISE_LEVEL_DB = 30d;

    /** Tablice poziomów, po jednym elemencie na każdą częstotliwość z AppUtils */
    public double leftLevels[] = new double[AppUtils.FREQUENCIES_HZ.length], rightLevels[] = new double[AppUtils.FREQUENCIES_HZ.length];

    /**
     * Position of the current circle, 0 to 7. It indexes circleImageViews and both animation
     * arrays.
     */
    public int circleIndex = 0;

    public PointF lastPoint;

    public MicRecorder soundRecorder;

    public BelraroTestFragment() {}

    /** The balance view's listener: the view plays the tones through this fragment's generator. */
    public static class BalanceCallback implements BalanceHeadsetView.OnBalanceListener {
        public final BelraroTestFragment fragment;

        public BalanceCallback(BelraroTestFragment fragment) {
            this.fragment = fragment;
        }
    }

    public interface BelraroTestListener {
        void onTestReady();

        /**
         * Przerwij test
         */
        void onTestAbort();
    }

    // Wspólna metoda instancji tego fragmentu
    public static BelraroTestFragment newInstance(String profileUuid, boolean autoStart) {
        BelraroTestFragment fragment = new BelraroTestFragment();
        // The profile is fetched by uuid from ProfileStore and cloned, and the test edits only the
        // clone held here.
        fragment.profile = ProfileStore.instance.profiles.get(profileUuid).clone();
        fragment.autoStart = autoStart;
        return fragment;
    }

    public AnimatedVectorDrawable circleAnimationsA[] = new AnimatedVectorDrawable[]{
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_1de),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_2de),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_3de),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_4de),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_5de),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_6de),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_7de),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_8de),
    };

    public AnimatedVectorDrawable circleAnimationsB[] = new AnimatedVectorDrawable[]{
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_1ed),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_2ed),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_3ed),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_4ed),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_5ed),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_6ed),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_7ed),
            (AnimatedVectorDrawable)DrawableLoader.load(R.drawable.anim_svg_cn_8ed),
    };

    // Indeks w tablicach profilu dla bieżącego kółka: pierwsze cztery kółka są przesunięte cyklicznie
    public final int frequencyIndex() {
        // Maps the circle position to the slot used in the profile arrays. Only the first four
        // circles are rotated: circle 0 (1000 Hz) reads slot 3, and circles 1, 2 and 3 (125, 250,
        // 500 Hz) read slots 0, 1 and 2. Circles 4 to 7 keep their own index.
        int index = circleIndex;
        if (index < 4) {
            index = (index + 3) % 4;
        }
        return index;
    }

    public void showNextCircle() {

        // The current circle gets its A animation and starts it.
        circleImageViews[circleIndex].setImageDrawable(circleAnimationsA[circleIndex]);
        circleAnimationsA[circleIndex].start();

        updateBalance();

        // The recorder is created and started only from onPermissionGranted, so the microphone
        // works only after this request is accepted.
        requestRecordAudio();
    }

    public final void updateBalance() {
        // If a side has no brararen data, that slider is set to -100.
        balanceView.setLevels(
                (float) ((profile.getLeft() != null) ? profile.getLeft()[frequencyIndex()] : -100d),
                (float) ((profile.getRight() != null) ? profile.getRight()[frequencyIndex()] : -100d));

        // Saved Belraro levels are shown only when the profile has the Belraro flag. In a one-ear
        // test the value for that ear goes to both sliders. In a BOTH test each side gets its own
        // value. Any other ear value leaves both sliders at 0.
        if (profile.getFlagBelraro()) {
            float l = 0, r = 0;
            switch (profile.getTestEar()) {
                case ONLY_LEFT:
                    l = (float) profile.getLeftBelraro()[frequencyIndex()];
                    r = l;
                    break;
                case ONLY_RIGHT:
                    l = (float) profile.getRightBelraro()[frequencyIndex()];
                    r = l;
                    break;
                case BOTH:
                    l = (float) profile.getLeftBelraro()[frequencyIndex()];
                    r = (float) profile.getRightBelraro()[frequencyIndex()];
                    break;
            }

            balanceView.setSavedLevels(l, r);
        }
    }

    // Tworzenie widoków z elementami graficznymi
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Wczytywanie widoków z pliku XML
        View rootView = inflater.inflate(R.layout.fragment_belraro, container, false);

        // Inicjalizacja widoków elementów interfejsu użytkownika
        balanceView = rootView.findViewById(R.id.balance_view);
        balanceView.setOnBalanceListener(balanceListener);

        // The balance view runs in single-ear mode unless the test covers both ears.
        balanceView.setOneEar(profile.getTestEar() != Profile.TestedEars.BOTH);

        backButton = rootView.findViewById(R.id.btn_back_frequency);
        // Back and standard are hidden when the view is built.
        backButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new PreviousToneListener(this));

        standardButton = rootView.findViewById(R.id.btn_listen_standard);
        standardButton.setVisibility(View.INVISIBLE);
        standardButton.setOnClickListener(new ToneSetPointListener(this));

        nextButton = rootView.findViewById(R.id.btn_next_frequency);
        nextButton.setOnClickListener(new NextToneListener(this));

        noiseLevelView = rootView.findViewById(R.id.noiseLevelView);

        // There must be exactly eight circle views, with ids iv_circle_number_1 to
        // iv_circle_number_8. mutate() keeps each animation's state from being shared with other
        // users of the same drawable resource.
        for(int i = 0; i < 8; ++i) {
            circleAnimationsA[i].mutate();
            circleAnimationsB[i].mutate();
            circleImageViews[i] = rootView.findViewById(
                    AppUtils.getViewIdByName(String.format(Locale.ENGLISH, "iv_circle_number_%d", i + 1)));
            circleImageViews[i].setImageDrawable(circleAnimationsA[i]);
        }


        // With autoStart the first circle is shown at once, which also asks for the microphone
        // permission.
        if (autoStart) {
            showNextCircle();
        }

        // Wyświetl widok
        return rootView;
    }

    /**
     * Wyświetl komunikat o przerwaniu testu audiometrycznego
     */
    public final void showAbortDialog() {
        AlertDialog.Builder abortBuilder = new AlertDialog.Builder(requireActivity());
        abortBuilder.setTitle(R.string.ad_title_warning_bold);
        abortBuilder.setMessage(R.string.ad_message_abort_belraro_test);
        abortBuilder.setPositiveButton(R.string.ad_button_ok, new ToneCancelListener(this));
        abortBuilder.setNegativeButton(R.string.ad_button_cancel, DismissListener.INSTANCE);
        abortBuilder.create().show();
    }

    /** Przycisk do anulowania badania */
    @Override
    public boolean handleBackPress() {
        // The abort is confirmed through the dialog, not by this return value.
        showAbortDialog();
        return true;
    }

    @Override
    public void onCloseClick() {
        showAbortDialog();
    }

    // Nasłuchiwanie zmian wartości w suwakach
    public BalanceHeadsetView.OnBalanceListener balanceListener = new BalanceCallback(this) {

    };

    //MicRecorder
    @Override
    public void onResume() {
        super.onResume();
        // The recorder is null until the permission has been granted, so nothing is resumed before
        // that.
        if(soundRecorder != null)
            soundRecorder.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(soundRecorder != null)
            soundRecorder.stop();
    }

    @Override
    public void onPermissionGranted(String permission) {
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            // The recorder is built only once. A repeated grant restarts the existing one.
            if(soundRecorder == null) {
                soundRecorder = new MicRecorder();
                soundRecorder.listener = new NoiseDataListener(this);
            }

            soundRecorder.start();
            VolumeController volController = VolumeController.instance;
            // Once the microphone is running, the media volume is set to its maximum.
            volController.setVolume(volController.maxVolume);
        }
    }

    @Override
    public void onPermissionDenied(String permission) {
        // Without the microphone, ambient noise cannot be measured, so the activity is told at
        // once that the test is ready.
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            // Brak możliwości pomiaru poziomu natężenia szumu otoczenia
            listener.onTestReady();
        }
    }

    @Override
    public void initScreen() {
        ToolbarActivity activity = (ToolbarActivity) getActivity();
        activity.configureToolbar(true, false, false);
        activity.setTitleRes(R.string.toolbar_title_high_ability);
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        // The host activity must implement BelraroTestListener, or this cast throws.
        listener = (BelraroTestListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tone generator uses a 90 dB full scale and a 30 dB noise level. It is created in
        // onCreate, before any view exists.
        toneGenerator = new ToneFader(FULL_SCALE_DB, NOISE_LEVEL_DB);
        // Hardware volume keys control the music stream while this screen is shown.
        requireActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}

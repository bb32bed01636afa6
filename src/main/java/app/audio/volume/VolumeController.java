/*
 * Keeps a process-wide view of the music stream volume and handles audio focus for playback. The
 * singleton is created eagerly at class load. Its constructor registers a broadcast receiver on
 * the application context that pushes music-stream volume changes into volumeLevel, and it reads
 * the maximum and current level once. Focus is requested with this object as the listener, and
 * focus changes are forwarded to MediaManager.
 */
package app.audio.volume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.belraro.ndk.MediaManager;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class VolumeController implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Created when the class loads, so the application context must already be available, because
     * the constructor registers a receiver and queries AudioManager.
     */
    public static VolumeController instance = new VolumeController();

    public MutableLiveData<Integer> volumeLevel;
    public MutableLiveData<Integer> focusState;
    public int maxVolume;

    public int getVolume() {
        // Unboxes the LiveData value, which the constructor fills before the instance is
        // published.
        return volumeLevel.getValue();
    }

    public boolean isMaxVolume() {
        return volumeLevel.getValue() == maxVolume;
    }

    /**
     * Flag 0 shows no system volume UI. volumeLevel is not updated here; it changes only when the
     * receiver sees the resulting broadcast.
     */
    public void setVolume(int value) {
        ((AudioManager) ExtApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

    public VolumeController() {
        this.volumeLevel = new MutableLiveData<>();
        this.focusState = new MutableLiveData<>();

        //init volume level processing
        IntentFilter intentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Extras without a stream type default to the system stream and are ignored, so
                // only music-stream changes are tracked.
                if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_SYSTEM) == AudioManager.STREAM_MUSIC) {
                    int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                    // Skips repeats of the current level so that observers are notified only when
                    // the value actually changes.
                    if (volumeLevel.getValue() == volume) return;
                    // setValue is legal here because a receiver registered without a handler runs
                    // onReceive on the main thread.
                    volumeLevel.setValue(volume);
                }
            }
        };

        ExtApplication.getAppContext().registerReceiver(receiver, intentFilter);

        AudioManager audioManager = (AudioManager) ExtApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // maxVolume is read only once, so getVolume() / maxVolume is the fraction of the full
        // range.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeLevel.setValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        //init focus processing
        focusState.setValue(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public int requestFocus() {
        AudioManager audioManager = (AudioManager) ExtApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Requests permanent focus for the music stream and returns the AudioManager result code,
        // granted or failed.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result;
    }


    public void observeVolume(LifecycleOwner lifecycle, Observer<Integer> observer) {
        volumeLevel.observeForever(observer);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Full loss or none stops the profile before notifying MediaManager, and transient gain
        // only notifies it. Any other focus change, such as transient loss or plain gain, is
        // ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_NONE:
                MediaManager.INSTANCE.getBelraroEffect().stopProfile();
                MediaManager.INSTANCE.onAudioFocusLost();
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                MediaManager.INSTANCE.onAudioFocusLost();
                break;
        }
    }
}

/*
 * Hands out one shared native audio engine, a recorder and a player, and keeps a single
 * PetralexOptions object in step with the app's settings, volume and audio route. A static
 * initializer registers observers that skip null values, copy each new value into the shared
 * options and push the whole object to the engine. The synchronized accessors build the recorder
 * and player on first use, and the recorder accessor prepares the engine with the current options
 * and temp record path before wrapping it. A route change stops any recorder, stops the profile
 * and releases the engine.
 */
package com.evnovio.belraro.ndk;

import android.content.Context;
import android.media.AudioManager;

import androidx.lifecycle.Observer;

import app.audio.callbacks.RecordsStore;
import app.audio.volume.VolumeController;
import app.player.api.AudioProcessor;
import app.player.api.PlayerApi;
import app.player.api.ProfileController;
import app.player.api.RecorderApi;
import app.player.impl.RecordPlayer;
import app.profile.Settings;
import app.recording.RecordsRepository;
import app.audio.route.AudioRouter;
import app.lorranor.Lorranor;

import com.google.gson.Gson;
import com.evnovio.belraro.gui.extended.ExtApplication;
import com.evnovio.petralex.PetralexOptions;

public final class MediaManager {

    /**
     * Created before the static fields below are initialized, but only used by the static block at
     * the end of class initialization.
     */
    public static final MediaManager INSTANCE = new MediaManager();

    private static PlayerApi mBelraroPlayer;
    static RecorderApi mBelraroRecorder;
    /**
     * The one options object that every observer mutates; it is passed whole to the engine after
     * each change, so fields set earlier are kept.
     */
    static PetralexOptions mPetralexOpts = PetralexOptions.createWithDefaults();

    static final Gson mGson = new Gson();

    private MediaManager() {}

    /**
     * Prepares the engine only when it reports itself unprepared, giving it the current options
     * and the repository's temp record path; a prepared engine is returned as is, since later
     * option changes arrive through the observers.
     */
    private final synchronized BelraroNdk lazyInitNdk() {
        BelraroNdk ndk = BelraroNdk.getInstance();
        if (!ndk.isPrepared()) {
            ndk.updatePetralexOpts(mPetralexOpts);
            ndk.setPath(((RecordsRepository) RecordsRepository.getInstance()).getTempRecordPath());
        }
        return ndk;
    }

    /**
     * Runs the preparation step first, then exposes the engine through its profile interface.
     */
    public final synchronized ProfileController getBelraroEffect() {
        return lazyInitNdk();
    }

    /**
     * The player is built lazily and reused. getBelraroRecorder can also create it.
     */
    public final synchronized PlayerApi getBelraroPlayer() {
        if (mBelraroPlayer == null) {
            mBelraroPlayer = new RecordPlayer();
        }
        return mBelraroPlayer;
    }

    /**
     * Returns the engine singleton directly, without the preparation step that getBelraroEffect
     * and getBelraroRecorder perform.
     */
    public final synchronized AudioProcessor getBelraroProcessor() {
        return (BelraroNdk.getInstance());
    }

    /**
     * Built once from the prepared engine and the records repository; the player is created here
     * too, so a player exists whenever a recorder does.
     */
    public final synchronized RecorderApi getBelraroRecorder() {
        if (mBelraroRecorder == null) {
            BelraroNdk ndk = lazyInitNdk();
            mBelraroRecorder = new BelraroRecorder(ndk, RecordsRepository.getInstance());

            if (mBelraroPlayer == null) {
                mBelraroPlayer = new RecordPlayer();
            }
        }
        return mBelraroRecorder;
    }

    public final synchronized RecordsStore getRecordsRepository() {
        return RecordsRepository.getInstance();
    }

    static {
        // Must stay below the field initializers above: observers registered here read
        // mPetralexOpts and mGson, and LiveData may deliver a current value as soon as an observer
        // is added.
        INSTANCE.setObservables();
    }


    private final void setObservables() {
        final Settings settings = Settings.instance;
        // observeForever is not tied to any lifecycle, so these observers stay registered for as
        // long as the process lives.
        settings.formulaType.observeForever(new Observer<Integer>() {
            @Override
            public final void onChanged(Integer val) {
                if (val != null) {
                    mPetralexOpts.setFormula(val);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        settings.compressionTypeLive.observeForever(new Observer<Integer>() {
            @Override
            public final void onChanged(Integer val) {
                if (val != null) {
                    mPetralexOpts.setCompression(val);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        settings.bass.observeForever(new Observer<Double>() {
            @Override
            public final void onChanged(Double val) {
                if (val != null) {
                    mPetralexOpts.setBass(val);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        settings.treble.observeForever(new Observer<Double>() {
            @Override
            public final void onChanged(Double val) {
                if (val != null) {
                    mPetralexOpts.setTreb(val);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        settings.balance.observeForever(new Observer<Double>() {
            @Override
            public final void onChanged(Double val) {
                if (val != null) {
                    mPetralexOpts.setBalance(val);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        settings.afsEnabled.observeForever(new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean val) {
                if (val != null) {
                    mPetralexOpts.setAfc(val);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        settings.denoiserLevel.observeForever(new Observer<Integer>() {
            @Override
            public final void onChanged(Integer val) {
                if (val != null) {
                    // Scales the integer level by a quarter, e.g. level 2 gives 0.5 and level 4
                    // gives 1.0.
                    mPetralexOpts.setNoiseReduction(val * 0.25f);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        settings.outputGain.observeForever(new Observer<Double>() {
            @Override
            public final void onChanged(Double val) {
                if (val != null) {
                    mPetralexOpts.setOutputGain(val);
                    // The mic type is refreshed only when output gain changes, and is set to the
                    // opposite of whether settings have loaded.
                    mPetralexOpts.setMicType(!settings.loaded);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        settings.ownVoice.observeForever(new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean val) {
                if (val != null) {
                    mPetralexOpts.setOvs(val);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        settings.rsEnabled.observeForever(new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean val) {
                if (val != null) {
                    mPetralexOpts.setRs(val);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        settings.frequencyCompression.observeForever(new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean val) {
                if (val != null) {
                    mPetralexOpts.setCompressionFreq(val);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        settings.dynamicThresholds.observeForever(new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean val) {
                if (val != null) {
                    mPetralexOpts.setDynamicThreshold(val);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        settings.lorranor.observeForever(new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean val) {
                if (val != null) {
                    mPetralexOpts.setLorranor(val);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        settings.lorranorFreq.observeForever(new Observer<String>() {
            @Override
            public final void onChanged(String val) {
                // Null and empty strings are ignored, so an unset value leaves the previous
                // lorranor frequency in place.
                if (val != null && !val.isEmpty()) {
                    // The string is parsed as JSON into a Lorranor with left and right
                    // frequencies.
                    Lorranor lorranor = mGson.fromJson(val, Lorranor.class);
                    int freq;

                    // Fall back to a default frequency when neither side has one set
                    if (lorranor.leftFrequency > 0) {
                        // The left side wins when positive; the cast truncates, so a right-only
                        // value of 1500.7 becomes 1500, and both sides at zero or below give 3000.
                        freq = (int) lorranor.leftFrequency;
                    } else if (lorranor.rightFrequency > 0) {
                        freq = (int) lorranor.rightFrequency;
                    } else {
                        freq = 3000;
                    }

                    mPetralexOpts.setLorranorFrequency(freq);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        final VolumeController volumeController = VolumeController.instance;
        volumeController.observeVolume(null, new Observer<Integer>() {
            @Override
            public final void onChanged(Integer val) {
                if (val != null) {
                    double maxVolume = volumeController.maxVolume;
                    // Normalizes the system volume to a fraction of the maximum, e.g. 7 with a
                    // maximum of 15 gives about 0.467; the double cast keeps this from being
                    // integer division.
                    mPetralexOpts.setSysVolume((double) val / maxVolume);
                    BelraroNdk.getInstance().updatePetralexOpts(mPetralexOpts);
                }
            }
        });

        // Reacts to every route change, ignoring the value and not checking it for null; the
        // player is not stopped here.
        AudioRouter.instance.observe(null, new Observer<Integer>() {
            @Override
            public final void onChanged(Integer val) {
                // The recorder may not exist yet, since it is only built on the first
                // getBelraroRecorder call.
                if (mBelraroRecorder != null) {
                    mBelraroRecorder.stopRecorder();
                }
                BelraroNdk.getInstance().stopProfile();
                releaseResources();
            }
        });
    }

    /**
     * Pauses playback only if a player has been created; nothing else is released.
     */
    public final void onAudioFocusLost() {
        if (mBelraroPlayer != null) {
            mBelraroPlayer.pause();
        }
    }

    public final int requestAudioFocus() {
        // Returns whatever result code the volume controller's focus request yields.
        return VolumeController.instance.requestFocus();
    }

    /**
     * Passes the volume controller as the focus-change listener whose focus is abandoned.
     */
    public final void abandonAudioFocus() {
        ((AudioManager) ExtApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(VolumeController.instance);
    }

    public final void releaseResources() {
        // Releases the native engine singleton; also called by the route observer after stopping
        // recording and the profile.
        BelraroNdk.getInstance().release();
    }
}

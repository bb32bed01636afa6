/*
 * Keeps the saved Lorranor as JSON and exposes it as LiveData. save serializes it with Gson,
 * pushes the string into settings.lorranorFreq and writes it to shared preferences. The
 * constructor's permanent observer copies each non-null value of lorranorFreq into
 * lorranorLiveData, which getSavedLorranor returns.
 */
package app.lorranor;

import androidx.lifecycle.LiveData;

import app.profile.Settings;

import com.google.gson.Gson;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public final class DefaultLorranorStore implements LorranorStore {

    public final Settings settings;
    public final MutableLiveData<String> lorranorLiveData = new MutableLiveData<>();

    public DefaultLorranorStore() {
        settings = Settings.instance;

        // Relays values from settings.lorranorFreq but drops nulls, so lorranorLiveData is never
        // given null.
        Observer<String> lorranorObserver = new Observer<String>() {
            @Override
            public void onChanged(String lorranor) {
                if (lorranor != null) {
                    lorranorLiveData.setValue(lorranor);
                }
            }
        };
        // observeForever has no lifecycle owner, so this observer stays registered and is never
        // removed here.
        settings.lorranorFreq.observeForever(lorranorObserver);
    }

    @Override
    public void save(Lorranor lorranor) {
        String result = new Gson().toJson(lorranor);
        // setValue runs on the main thread and notifies the observer above at once, so
        // lorranorLiveData already holds the new JSON when save returns.
        settings.lorranorFreq.setValue(result);
        // apply writes to disk in the background, and this key must match whatever code reads the
        // preference back.
        settings.prefs.edit()
                .putString("Shared Preference Lorranor Freq", result)
                .apply();
    }

    @Override
    public LiveData<String> getSavedLorranor() {
        return lorranorLiveData;
    }
}

package app.lorranor;

import androidx.lifecycle.LiveData;

import app.profile.Settings;

import com.google.gson.Gson;

import j.p.u;
import j.p.v;

public final class DefaultLorranorStore implements LorranorStore {

    public final Settings settings;
    public final u<String> lorranorLiveData = new u<>();

    public DefaultLorranorStore() {
        settings = Settings.instance;

        // Relays values from settings.lorranorFreq but drops nulls, so lorranorLiveData is never
        // given null.
        v<String> lorranorObserver = new v<String>() {
            @Override
            public void onChanged(String lorranor) {
                if (lorranor != null) {
                    lorranorLiveData.l(lorranor);
                }
            }
        };
        settings.lorranorFreq.g(lorranorObserver);
    }

    @Override
    public void save(Lorranor lorranor) {
        Settings settings = this.settings;
        String result = new Gson().toJson(lorranor);
        settings.lorranorFreq.l(result);
        // Keep this key string unchanged, or values saved earlier can no longer be read back.
        settings.prefs.edit()
                .putString("Shared Preference Lorranor Freq", result)
                .apply();
    }

    @Override
    public LiveData<String> getSavedLorranor() {
        return lorranorLiveData;
    }
}

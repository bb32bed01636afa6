package app.lorranor;

import androidx.lifecycle.LiveData;

/**
 * Saves a Lorranor and exposes the saved value as a JSON string.
 */
public interface LorranorStore {
    void save(Lorranor lorranor);

    LiveData<String> getSavedLorranor();
}

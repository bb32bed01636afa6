/*
 * Declares saving a Lorranor and reading it back as JSON LiveData.
 */
package app.lorranor;

import androidx.lifecycle.LiveData;

public interface LorranorRepository {

    enum Stage {
        IDLE,
        L1, L2, L3, L4,
        COMPLETED
    }

    void save(Lorranor lorranor);

    LiveData<String> getSavedLorranor();
}

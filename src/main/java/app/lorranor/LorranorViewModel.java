/*
 * Holds screen state for the Lorranor flow. This is a Stage that starts at IDLE, a mutable
 * Lorranor with no initial value, and the repository's saved-JSON LiveData, fetched once in the
 * constructor.
 */
package app.lorranor;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public final class LorranorViewModel extends ViewModel {

    public final LorranorRepository repository;

    public MutableLiveData<LorranorRepository.Stage> state;
    public final LiveData<String> savedLorranor;
    public final MutableLiveData<Lorranor> lorranor;

    public LorranorViewModel() {
        super();

        state = new MutableLiveData<>();
        state.setValue(LorranorRepository.Stage.IDLE);

        lorranor = new MutableLiveData<>();

        repository = new DefaultLorranorRepository();
        savedLorranor = repository.getSavedLorranor();
    }

    public final void setState(LorranorRepository.Stage state) {
        // This uses setValue, so callers must be on the main thread.
        this.state.setValue(state);
    }
}

package app.lorranor;

import androidx.lifecycle.LiveData;

import j.p.f0;
import j.p.u;

public final class LorranorViewModel extends f0 {

    public final LorranorRepository repository;

    public u<LorranorRepository.Stage> state;
    public final LiveData<String> savedLorranor;
    public final u<Lorranor> lorranor;

    public LorranorViewModel() {
        super();

        state = new u<>();
        // Set to IDLE on construction; setState replaces it.
        state.l(LorranorRepository.Stage.IDLE);

        lorranor = new u<>();

        // Each view model builds its own repository and store, and each store registers its own
        // observer on the shared Settings instance.
        repository = new DefaultLorranorRepository();
        savedLorranor = repository.getSavedLorranor();
    }

    public final void setState(LorranorRepository.Stage state) {
        this.state.l(state);
    }
}

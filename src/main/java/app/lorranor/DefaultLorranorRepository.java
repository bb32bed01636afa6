package app.lorranor;

import androidx.lifecycle.LiveData;

public final class DefaultLorranorRepository implements LorranorRepository {

    public final LorranorStore store;
    public final LiveData<String> result;

    public DefaultLorranorRepository() {
        @SuppressWarnings("UnnecessaryLocalVariable")
        LorranorStore store = new DefaultLorranorStore();
        this.store = store;
        // Fetched once here, so every getSavedLorranor call returns the same instance, the store's
        // lorranorLiveData.
        result = store.getSavedLorranor();
    }

    @Override
    public void save(Lorranor lorranor) {
        store.save(lorranor);
    }

    @Override
    public LiveData<String> getSavedLorranor() {
        return result;
    }
}

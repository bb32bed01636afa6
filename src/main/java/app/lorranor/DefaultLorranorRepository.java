package app.lorranor;

import androidx.lifecycle.LiveData;

public final class DefaultLorranorRepository implements LorranorRepository {

    public final LorranorStore store;
    public final LiveData<String> savedLorranor;

    public DefaultLorranorRepository() {
        store = new DefaultLorranorStore();
        // Fetched once here, so every getSavedLorranor call returns the same instance, the store's
        // lorranorLiveData.
        savedLorranor = store.getSavedLorranor();
    }

    @Override
    public void save(Lorranor lorranor) {
        store.save(lorranor);
    }

    @Override
    public LiveData<String> getSavedLorranor() {
        return savedLorranor;
    }
}

package app.audio.callbacks;

/**
 * The records repository as the recorder sees it; ResultCallback is the two-way outcome of a save.
 */
public interface RecordsStore {

    interface ResultCallback {

        void onSuccess();

        void onFail();
    }

}

package app.audio.callbacks;

/**
 * Two-way outcome of an operation, with no detail passed to either case.
 */
public interface PlaybackCallbacks {

    interface ResultCallback {

        void onSuccess();

        void onFail();
    }

}

package app.permission.callback;

/**
 * Receives start, stop and reset notifications as separate calls.
 */
public interface StateListener {
    void onStart();

    void onStop();

    void onReset();
}

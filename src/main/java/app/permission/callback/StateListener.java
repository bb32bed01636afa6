package app.permission.callback;

/**
 * Receives the toolbar's ok, close and trash buttons as separate calls.
 */
public interface StateListener {
    void onOkClick();

    void onCloseClick();

    void onTrashClick();
}

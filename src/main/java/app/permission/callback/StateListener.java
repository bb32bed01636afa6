package app.permission.callback;

/**
 * Receives the toolbar's ok, close and trash clicks as separate calls.
 */
public interface StateListener {
    void onOkClick();

    void onCloseClick();

    void onTrashClick();
}

package app.permission.callback;

/**
 * Receives the toolbar's ok, close and trash clicks as separate calls.
 */
public interface ToolbarClickListener {
    void onOkClick();

    void onCloseClick();

    void onTrashClick();
}

/*
 * Callbacks signalling that a view has been shown or hidden.
 */
package app.player;

public interface ViewListener {
    public void onShow();
    public void onHide();
}

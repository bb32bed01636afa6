/*
 * Callbacks signalling that an overlay has been shown or hidden.
 */
package app.player;

public interface OverlayListener {
    void onOverlayShow();
    void onOverlayHide();
}

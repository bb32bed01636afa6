package app.player;

/**
 * Anything that can be asked to refresh itself on demand.
 */
public interface Refreshable {
    void refresh();

    /** A finished or dropped recording: the screen is refreshed. */
    default void onRecordingDone() { refresh(); }
}

/*
 * Callbacks for the player becoming ready and the lesson being closed.
 */
package app.player;

public interface PlaybackListener {
    public void onReady();
    public void onLessonClosed();
}

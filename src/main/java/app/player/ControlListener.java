/*
 * Callback contract for the playback controls: play, pause the lesson, next and previous.
 */
package app.player;

public interface ControlListener {
    public void onPlay();
    public void onPauseLesson();
    public void onNext();
    public void onPrevious();
}

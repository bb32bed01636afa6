package app.player;

/**
 * Callbacks for transport controls: play, pause, next and previous.
 */
public interface ControlListener {
    public void onPlay();
    public void onPause();
    public void onNext();
    public void onPrevious();
}

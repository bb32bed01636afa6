package app.player;

/**
 * Callbacks for progress: start, stop, and one call per tick.
 */
public interface ProgressListener {
    public void onStart();
    public void onStop();
    public void onTick();
}

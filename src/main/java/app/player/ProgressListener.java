package app.player;

/**
 * Callbacks for progress: start, stop, and one call per tick.
 */
public interface ProgressListener {
    public void onShowSettings();
    public void onShowLessonMenu();
    public void onTick();
}

package app.player;

/**
 * Callbacks of the video day's profile carousel: the settings, the lesson menu, a chosen profile.
 */
public interface ProgressListener {
    public void onShowSettings();
    public void onShowLessonMenu();
    public void onTick();
}

package app.player;

/**
 * Callbacks of the video player screen: the video closes, and a tick while it plays.
 */
public interface SurfaceListener {
    public void onCloseVideo();
    public void onPlaybackTick();
}

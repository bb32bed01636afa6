package app.player;

/**
 * Callbacks paired with creation and destruction of a surface.
 */
public interface SurfaceListener {
    public void onCloseVideo();
    public void onPlaybackTick();
}

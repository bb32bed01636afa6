package app.player.impl;

// Last reported playback state as a single bit flag.
public class PlaybackStateMask {

    /**
     * Starts at 1, the value RecorderCallbacks uses for unknown states.
     */
    public int mask = 1;
}

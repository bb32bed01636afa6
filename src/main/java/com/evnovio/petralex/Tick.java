package com.evnovio.petralex;

/**
 * Filled by Petralex2Bridge.nativeUpdateTick: duration = recorded length in ms, stick = current
 * level (0..1).
 */
public class Tick {

    public double duration;
    public float stick;

    public double getDuration() {
        return duration;
    }

    public float getStick() {
        return stick;
    }
}

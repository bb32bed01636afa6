/*
 * Holds leftover decoded samples (buffer, filled) and the window of the current source array that
 * is still to be cut.
 */
package app.player.decoder;

public class SampleQueue {
    public short[] buffer;
    public int filled;
    public short[] source;
    public int sourceLength;
    public int sourceOffset;

    public SampleQueue(int bufferLength) {
        buffer = new short[bufferLength];
        filled = 0;
    }
}

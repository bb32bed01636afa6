/*
 * Demo sound resource ids for MediaPlayer.create, indexed by page number.
 */
package app.subscription;

public final class TrackResources {
    public static final int[] sounds = {2131820562, 2131820570, 2131820559, 2131820557, 2131820550, 2131820568, 2131820552, 2131820554, 2131820573};
}

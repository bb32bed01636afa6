package app.hearing;

/** Callbacks from the hearing test fragment to the activity it is attached to. */
public interface HearingTestHost {
    /**
     * Called after the last right-ear frequency is confirmed and the tone player is released.
     */
    void onTestFinished();

    void onTestAborted();
}

/*
 * Starts the media recorder of the fragment held by the owning capture-session callback each time
 * it runs.
 */
package app.lessons.details;

public final class RecordingStarter implements Runnable {
    public final CaptureSessionCallback owner;

    public RecordingStarter(CaptureSessionCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.fragment.mediaRecorder.start();
    }
}

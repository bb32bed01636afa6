/*
 * Fades the play/pause layout to 30% opacity when run, and does nothing while that layout is null.
 */
package app.lessons.details;

public final class DimViewTask implements Runnable {
    public final PlaySoundsFragment owner;

    public DimViewTask(PlaySoundsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if ( owner.playPauseLayout != null ) {
            owner.playPauseLayout.setAlpha( 0.3f );
        }
    }
}

package app.lessons.details;

public final class AutoScrollTask implements Runnable {
    public final RecordVideoFragment fragment;

    public AutoScrollTask(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Scrolls the hint one pixel per run and stops once scrollY passes hintScrollLimit.
        if ( fragment.hintText.getScrollY() <= fragment.hintScrollLimit ) {
            fragment.hintText.scrollBy( 0, 1 );
        }
    }
}

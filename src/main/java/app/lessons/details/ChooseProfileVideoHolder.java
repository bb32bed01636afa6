package app.lessons.details;

/**
 * Holds the ChooseProfileVideoFragment whose carousel the ChooseProfileVideoClickListener serves.
 */
public final class ChooseProfileVideoHolder {
    public final ChooseProfileVideoFragment fragment;

    public ChooseProfileVideoHolder(ChooseProfileVideoFragment fragment) {
        this.fragment = fragment;
    }
}

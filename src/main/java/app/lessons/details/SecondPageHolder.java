package app.lessons.details;

/**
 * Holds the ChooseProfileVideoFragment whose carousel the SecondPageChangeListener serves.
 */
public final class SecondPageHolder {
    public final ChooseProfileVideoFragment fragment;

    public SecondPageHolder(ChooseProfileVideoFragment fragment) {
        this.fragment = fragment;
    }
}

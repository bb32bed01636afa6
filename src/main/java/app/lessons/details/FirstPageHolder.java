package app.lessons.details;

/**
 * Holds the ChooseProfileFragment whose carousel the FirstPageChangeListener serves.
 */
public final class FirstPageHolder {
    public final ChooseProfileFragment fragment;

    public FirstPageHolder(ChooseProfileFragment fragment) {
        this.fragment = fragment;
    }
}

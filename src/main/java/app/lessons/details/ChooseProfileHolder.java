package app.lessons.details;

/**
 * Holds the ChooseProfileFragment whose carousel the ChooseProfileClickListener serves.
 */
public final class ChooseProfileHolder {
    public final ChooseProfileFragment fragment;

    public ChooseProfileHolder(ChooseProfileFragment fragment) {
        this.fragment = fragment;
    }
}

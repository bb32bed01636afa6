package app.lessons.pages;

/**
 * Handed to each created day page as its navigator.
 */
public interface StudyDayListener {
    void onDayLongPressed(int i);

    void onDayTapped(int i);
}

/*
 * Callback a study page uses to report the chosen day, as sound or as video.
 */
package app.lessons.pages;

public interface StudyDayListener {
    void onSoundDayChosen(int day);

    void onVideoDayChosen(int day);
}

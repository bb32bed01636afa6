/*
 * Models one lesson day. The constructor reads the title, description, image id and one title per
 * step from Android resources, building each resource name from the day number and that day's
 * sequence in DayStepOrders. The path methods map a display position to a step number and join it
 * onto dataSource. progress is the only mutable field besides dataSource: it starts at -1 and
 * callers, such as the DAO, set it afterwards.
 */
package app.lesson;

import android.content.res.Resources;

import com.evnovio.belraro.gui.extended.ExtApplication;

public final class LessonDay {

    public final int numberOfDay;
    public String dataSource;
    public int progress;
    public final String title;
    public final String description;
    public final int imageResId;
    public final String[] stepTitles;

    public LessonDay(int numberOfDay, String dataSource) {
        this.numberOfDay = numberOfDay;
        this.dataSource = dataSource;
        // -1 lies before position 0, so isLastStep stays false until progress reaches the last
        // index.
        progress = -1;

        // An unknown name makes getResourceId return 0, and getString then throws
        // Resources.NotFoundException.
        Resources res = ExtApplication.getAppContext().getResources();

        // load the title
        title = res.getString(getResourceId("d" + twoDigits(numberOfDay) + "_title", "string"));

        // load the description
        description = res.getString(getResourceId("d" + twoDigits(numberOfDay) + "_description", "string"));

        // load the image id
        imageResId = getResourceId("png_day_" + numberOfDay, "drawable");

        // get the number of steps
        int numberOfSteps = DayStepOrders.dayOrderSets.get(numberOfDay - 1).length;

        // load the step titles
        String[] stepTitles = new String[numberOfSteps];
        // Both the count and the order of titles come from the day's sequence. A numberOfDay
        // outside 1 to 9 already fails on the list lookup above with IndexOutOfBoundsException.
        for(int i=0;i<numberOfSteps; i++) {
            // Days 1 to 3 use prefix l01, days 4 to 6 use l02, and days 7 to 9 use l03. For day 2
            // at i = 0, set B[0] is 5, so the name becomes l01_s05.
            stepTitles[i] = res.getString(getResourceId("l" + ((1 <= numberOfDay && 3 >= numberOfDay) ? "01" : (4 <= numberOfDay && 6 >= numberOfDay) ? "02" : (7 <= numberOfDay && 9 >= numberOfDay) ? "03" : null) + "_s" +
                    twoDigits(DayStepOrders.dayOrderSets.get(this.numberOfDay - 1)[i]), "string"));
        }
        this.stepTitles = stepTitles;
    }

    public final String getStepImagePath(int position) {

        String imagePath = null;
        // The check allows position up to length - 1 and gives null when dataSource is null. For
        // day 2 at position 0, the result is dataSource followed by step_05.png, with no separator
        // added between them.
        if(numberOfDay <= DayStepOrders.dayOrderSets.size() && position + 1 <= DayStepOrders.dayOrderSets.get(numberOfDay - 1).length    // check of out of bounds
                && dataSource != null) {
                imagePath = dataSource + (new StringBuilder("step_")).append(twoDigits(DayStepOrders.dayOrderSets.get(numberOfDay - 1)[position])).append(".png").toString();
            }
        return imagePath;
    }

    public final String getStepAudioPath(int position) {
        String audioPath = null;
        if(numberOfDay <= DayStepOrders.dayOrderSets.size() && position + 1 <= DayStepOrders.dayOrderSets.get(numberOfDay - 1).length    // check of out of bounds
                && dataSource != null) {
            // This resolves the same step number as getStepImagePath, so an image and its audio
            // stay paired by position.
            audioPath = dataSource + (new StringBuilder("step_")).append(twoDigits(DayStepOrders.dayOrderSets.get(numberOfDay - 1)[position])).append(".mp3").toString();
        }
        return audioPath;
    }

    public final boolean isLastStep() {
        // progress holds a position, so for day 1's 60 steps this is true only at 59.
        if(progress == stepTitles.length - 1)
            return true;
        else
            return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // isAvailable is derived from dataSource being non-null, the same condition under which
        // the path methods return a path.
        sb.append(" ========== LessonDay =========\n")
                .append("numberOfDay = ").append(numberOfDay).append("\n")
                .append("dataSource  = ").append(dataSource).append("\n")
                .append("progress    = ").append(progress).append("\n")
                .append("list.size   = ").append(stepTitles.length).append("\n")
                .append("title       = ").append(title).append("\n")
                .append("description = ").append(description).append("\n")
                .append("isAvailable = ").append(dataSource != null).append("\n");
        return sb.toString();
    }

    public final String twoDigits(int number) {
        // Only values below 10 get a leading zero, for example 7 becomes 07 while 75 stays 75.
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    public final int getResourceId(String resName, String resType) {
        Resources res = ExtApplication.getAppContext().getResources();
        // Looks up the name in the app's own package; getIdentifier returns 0 when nothing
        // matches.
        return res.getIdentifier(resName, resType, ExtApplication.getAppContext().getPackageName());
    }

}

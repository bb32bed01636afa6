package app.lessons.pages;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Positions below startDay get a download page. Positions from startDay to dayCount - 1 get a day
 * page.
 */
public final class StudyDayPagerAdapter extends FragmentPagerAdapter {

    public final StudyDayListener studyDayListener;
    public int dayCount;
    public int startDay;

    public StudyDayPagerAdapter(FragmentManager fm, StudyDayListener studyDayListener) {
        super(fm);
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(studyDayListener, "studyDayListener");
        this.studyDayListener = studyDayListener;
    }

    @Override
    public Fragment getItem(int i) {
        int firstDay = this.startDay;
        if (i < 0 || firstDay <= i) {
            if (firstDay <= i && this.dayCount > i) {
                StudyDayListener studyDayListener2 = this.studyDayListener;
                Intrinsics.checkNotNullParameter(studyDayListener2, "studyDayListener");
                DayPageFragment dayPageFragment = new DayPageFragment();
                dayPageFragment.dayIndex = i;
                // Day numbers count from startDay. With startDay 3, position 5 is day 3.
                dayPageFragment.dayNumber = (i - firstDay) + 1;
                dayPageFragment.navigator = studyDayListener2;
                return dayPageFragment;
            }
            // Positions outside the pager's range fall back to the first page.
            i = 0;
            Intrinsics.checkNotNullParameter(studyDayListener, "studyDayListener");
            DayDownloadFragment dayDownloadFragment = new DayDownloadFragment();
            dayDownloadFragment.dayIndex = i;
            dayDownloadFragment.navigator = studyDayListener;
            return dayDownloadFragment;
        }
        // Reached only for 0 <= i < startDay, and the position is kept as dayIndex.
        StudyDayListener studyDayListener3 = studyDayListener;
        Intrinsics.checkNotNullParameter(studyDayListener3, "studyDayListener");
        DayDownloadFragment dayDownloadFragment2 = new DayDownloadFragment();
        dayDownloadFragment2.dayIndex = i;
        dayDownloadFragment2.navigator = studyDayListener3;
        return dayDownloadFragment2;
    }

    /**
     * Download pages and day pages together fill dayCount positions.
     */
    @Override
    public int getCount() {
        return this.dayCount;
    }
}

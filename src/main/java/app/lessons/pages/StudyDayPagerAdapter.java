/*
 * Supplies one fragment per pager position from two counters the owner sets: positions below
 * startDay get a DayDownloadFragment, and positions from startDay up to dayCount - 1 get a
 * DayPageFragment numbered from 1. Every fragment created receives the shared studyDayListener as
 * its navigator. getCount reports dayCount, so the pager asks only for positions 0 to dayCount -
 * 1, and both counters must be set before the pager first asks.
 */
package app.lessons.pages;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class StudyDayPagerAdapter extends FragmentPagerAdapter {

    public final StudyDayListener studyDayListener;
    public int dayCount;
    /**
     * Position of day 1; every lower position is a download page.
     */
    public int startDay;

    public StudyDayPagerAdapter(FragmentManager fm, StudyDayListener studyDayListener) {
        super(fm);
        this.studyDayListener = studyDayListener;
    }

    @Override
    public Fragment getItem(int position) {
        int firstDay = this.startDay;
        if (position < 0 || firstDay <= position) {
            if (firstDay <= position && this.dayCount > position) {
                DayPageFragment dayPageFragment = new DayPageFragment();
                dayPageFragment.dayIndex = position;
                // Days count from startDay: with startDay 3, position 3 is day 1 and position 5 is
                // day 3, while dayIndex keeps the raw position.
                dayPageFragment.dayNumber = (position - firstDay) + 1;
                dayPageFragment.navigator = studyDayListener;
                return dayPageFragment;
            }
            // Positions outside the pager's range fall back to the first page.
            position = 0;
            DayDownloadFragment dayDownloadFragment = new DayDownloadFragment();
            dayDownloadFragment.dayIndex = position;
            dayDownloadFragment.navigator = studyDayListener;
            return dayDownloadFragment;
        }
        // Reached only for 0 <= position < startDay, and the position is kept as dayIndex.
        DayDownloadFragment downloadFragment = new DayDownloadFragment();
        downloadFragment.dayIndex = position;
        downloadFragment.navigator = studyDayListener;
        return downloadFragment;
    }

    @Override
    public int getCount() {
        return this.dayCount;
    }
}

/*
 * Maps the positions of a 1000-page view pager to dates and builds the fragment for each page.
 * Page 500 stands for the start date fixed at construction. getDateForPosition and indexOf convert
 * between pages and dates in units of the current ViewMode: months, weeks, or blocks of three or
 * one days. Because getItemPosition returns POSITION_NONE, the notifyDataSetChanged in setViewMode
 * makes the pager rebuild every page under the new mode.
 */
package com.dravavik.commons.dialog;

import android.content.Context;
import android.os.Bundle;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.Months;
import org.joda.time.Weeks;

public class CalendarPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private Context context;
    private android.support.v4.app.FragmentManager fragmentManager;
    private ViewMode viewMode;
    private boolean sundayStart;
    private LocalDateTime startDate;
    private boolean statusLineBottom;

    public CalendarPagerAdapter(android.support.v4.app.FragmentManager fm, ViewMode viewMode, boolean sundayStart, Context context) {
        super(fm);
        this.viewMode = ViewMode.FiveDay;
        // Today at midnight, local time; all page offsets count from this date.
        this.startDate = LocalDateTime.now().withTime(0, 0, 0, 0);
        this.statusLineBottom = false;

        this.context = context;
        this.fragmentManager = fm;

        this.viewMode = viewMode;
        this.sundayStart = sundayStart;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; // pages are always recreated
    }

    public int indexOf(LocalDateTime date, int days) {
        LocalDateTime startDate = getStartDate();
        LocalDateTime newDate = date.withTime(0, 0, 0, 0);

        if (days == ViewMode.Month.getDays()) {
            // Compares first-of-month dates, so the day within the month doesn't matter: a start
            // of Jan 15 and a date of Mar 3 give offset 2, which is page 502.
            int offset = Months.monthsBetween(startDate.withDayOfMonth(1), newDate.withDayOfMonth(1)).getMonths();
            return pageForOffset(offset);
        } else if (days == ViewMode.FiveDay.getDays() || days == ViewMode.SevenDay.getDays()) {
            // Week pages compare Monday-aligned dates, so any day in the same week maps to the
            // same page; with a Sunday start in seven-day mode a Sunday counts with the week after.
            int shift = (days == ViewMode.SevenDay.getDays() && sundayStart) ? 1 : 0;
            int offset = Weeks.weeksBetween(startDate.plusDays(shift).withDayOfWeek(1), newDate.plusDays(shift).withDayOfWeek(1)).getWeeks();
            return pageForOffset(offset);
        } else if (days == ViewMode.ThreeDay.getDays()) {
            // Floor division into three-day blocks, since Java's / rounds toward zero. Offset -1
            // gives -1/3 = 0 with remainder -1, so diff becomes -1 and the page is 499; offset 4
            // gives page 501.
            int offset = Days.daysBetween(startDate, newDate).getDays();
            int diff = offset / 3;
            if (offset%3 < 0)
                diff--;
            return pageForOffset(diff);
        } else if (days == ViewMode.SingleDay.getDays()) {
            int offset = Days.daysBetween(startDate, newDate).getDays();
            return pageForOffset(offset);
        } else {
            return pageForOffset(0);
        }
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        android.support.v4.app.Fragment fragment;

        // date is offset from the middle
        LocalDateTime dateTime = getDateForPosition(position);
        // The page date crosses the bundle as UTC millis, so whoever reads ARG_DATE must convert
        // back at UTC to recover the same local date-time.
        DateTime date = dateTime.toDateTime(DateTimeZone.UTC);

        if (viewMode.equals(ViewMode.Month))
            fragment = new MonthSwipeFragment();
        else
            fragment = new CalendarPageFragment();

        Bundle args = new Bundle();
        args.putInt("ARG_DAYS", viewMode.getDays());
        args.putLong("ARG_DATE", date.getMillis());
        args.putBoolean("ARG_SUNDAYSTART", sundayStart);
        args.putBoolean("ARG_STATUSLINE_BOTTOM", statusLineBottom);
        args.putInt("ARG_POSITION", position);

        fragment.setArguments(args);
        return fragment;
    }

    public void setViewMode(ViewMode viewMode) {
        // Only a change in day count rebuilds the pages; setting a mode with the same count does
        // nothing.
        if (viewMode.getDays() != this.viewMode.getDays()) {
            this.viewMode = viewMode;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return 1000; // 500 pages each way from the start page
    }

    /**
     * Valid offsets run from -500 to 499; any other offset gives a position outside 0..999.
     */
    public int pageForOffset(int offset) {
        return 500 + offset; // offset is relative to the middle page
    }

    public LocalDateTime getStartDate() {
        return startDate;
    }
    public ViewMode getViewMode() { return viewMode; }


    public LocalDateTime getDateForPosition(int position) {
        Integer days = position-500;
        LocalDateTime dateTime = getStartDate();

        switch (viewMode.getDays()) {
            case 9: // month
                // Months count from the first of the start month, so page 501 is the first of the
                // next month.
                dateTime = dateTime.withDayOfMonth(1).plusMonths(days);
                break;
            case 7:
            case 5: // week
                boolean itsASunday = false;

                // In seven-day mode with a Sunday start, the base is the start date itself if it
                // is a Sunday, else the Sunday before it. Joda's day 7 ends the Monday-based week,
                // hence the step one week back. Otherwise the base is that week's Monday.
                if (viewMode.getDays() == 7 && sundayStart) {
                    if (dateTime.getDayOfWeek() == 7)
                        itsASunday = true;
                    else {
                        itsASunday = true;
                        dateTime = dateTime.withDayOfWeek(7).minusWeeks(1);
                    }
                }
                if (!itsASunday)
                    dateTime = dateTime.withDayOfWeek(1);
                dateTime = dateTime.plusWeeks(days);
                break;
            case 3: // 3 days
            case 1:
                // Each page step moves by the block size, so in three-day mode page 499 starts
                // three days before the start date, which is the page indexOf gives for those
                // days.
                dateTime = dateTime.plusDays(days* viewMode.getDays());
                break;
        }
        return dateTime;
    }

    public int getViewModeDays() {
        return viewMode.getDays();
    }

    public enum ViewMode {
        /**
         * Month is keyed by 9 in the days-based switches. fromDays returns null for any value
         * other than these five.
         */
        SingleDay(1), ThreeDay(3), FiveDay(5), SevenDay(7), Month(9);

        private int days;

        ViewMode(int days) {
            this.days = days;
        }

        public static ViewMode fromDays(int days) {
            ViewMode viewMode;
            switch (days) {
                case 1: viewMode = SingleDay; break;
                case 3: viewMode = ThreeDay; break;
                case 5: viewMode = FiveDay; break;
                case 7: viewMode = SevenDay; break;
                case 9: viewMode = Month; break;
                default: viewMode = null;
            }
            return viewMode;
        }

        public int getDays() {
            return days;
        }
    }

}

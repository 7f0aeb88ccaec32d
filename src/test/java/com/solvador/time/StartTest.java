/*
 * Checks the first launch under Robolectric: the front activity is the colour setup screen, and
 * clicking a theme stores the red theme set. Following on from it leads to the multi-day calendar,
 * which is open in five-day mode on the current week and carries the tree fragment and the ad
 * view.
 */
package com.solvador.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import com.dravavik.commons.dialog.CalendarPagerAdapter;
import com.dravavik.commons.theme.RedTheme;
import com.dravavik.commons.util.AppPreferences;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallPicksThemeThenShowsTodaysCalendar() throws Exception {
        Activity front = AppHost.follow(AppHost.launch());
        assertEquals(FreeColorSetupActivity.class, front.getClass());

        // The theme choices are the first child of the content root, and the click goes to the
        // third child of their first row.
        ViewGroup themes = (ViewGroup) ((ViewGroup) front.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) themes.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(RedTheme.class, AppPreferences.getThemeSet(front).getClass());

        front = AppHost.follow(front);
        assertEquals(MultiDayCalendarActivity.class, front.getClass());
        assertFalse(front.isFinishing());
        ViewPager pager = front.findViewById(R.id.weekPager);
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) pager.getAdapter();
        // The page's date is cut to midnight so that any time today falls in the half-open week
        // checked below. For example, a first day at 00:00 covers everything up to midnight seven
        // days later.
        LocalDateTime first = adapter.getDateForPosition(pager.getCurrentItem()).withMillisOfDay(0);
        LocalDateTime today = LocalDateTime.now();
        // the default five-day view shows today's week (its weekend days are only reached by "go to today")
        assertEquals(5, adapter.getViewModeDays());
        // The range includes the first day and excludes the same weekday a week on, so today must
        // be one of those seven days.
        assertTrue(!today.isBefore(first) && today.isBefore(first.plusWeeks(1)));
        assertNotNull(((MultiDayCalendarActivity) front).getSupportFragmentManager().findFragmentById(R.id.treeViewFragment));
        assertNotNull(front.findViewById(R.id.adAdView));
    }
}

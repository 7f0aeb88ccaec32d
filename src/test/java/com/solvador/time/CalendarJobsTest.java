package com.solvador.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dravavik.commons.AppResources;
import com.dravavik.commons.calendar.Calendar;
import com.dravavik.commons.calendar.EventGroup;
import com.dravavik.commons.dialog.CalendarPagerAdapter;
import com.dravavik.commons.treeview.TreeView;
import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.fragments.timerecord.TimeRecordPopup;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 9-25: the calendar and time records, each started where the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    MultiDayCalendarActivity activity;
    TrackingDao dao;
    ViewPager pager;
    final LocalDateTime monday = LocalDateTime.now().withDayOfWeek(1).withMillisOfDay(0);

    @After
    public void clock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    void open() {
        com.dravavik.commons.util.AppPreferences.setCalendarTheme(RuntimeEnvironment.getApplication(), "0");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("autostartstop", false).commit();
        activity = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
        dao = activity.getDataManager();
        pager = activity.findViewById(R.id.weekPager);
    }

    Hdt hdt(String title, Long parent) {
        Hdt h = new Hdt();
        h.setTitle(title);
        h.setParent(parent);
        h.setColor(0xff3366cc);
        return dao.saveHdt(h);
    }

    TimeRecord record(Hdt h, LocalDateTime start, LocalDateTime end) {
        TimeRecord r = new TimeRecord();
        r.setHdtId(h.getPrimeKey());
        r.setStart(start);
        r.setEnd(end);
        return dao.saveTimeRecord(r);
    }

    CalendarPagerAdapter adapter() {
        return (CalendarPagerAdapter) pager.getAdapter();
    }

    Fragment page() {
        idle();
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    String total() {
        return ((TextView) page().getView().findViewById(AppResources.Ids.tvStatusline2)).getText().toString().trim();
    }

    Calendar calendar() {
        Calendar c = page().getView().findViewById(AppResources.Ids.calendar);
        layout(c, 720, 0);
        return c;
    }

    static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, h == 0 ? 0 : View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, v.getMeasuredHeight());
        v.draw(new Canvas(Bitmap.createBitmap(w, v.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** x in the middle of a day column of the page shown */
    float column(Calendar c, int day) throws Exception {
        java.lang.reflect.Field f = com.dravavik.commons.calendar.CalendarHeaderView.class.getDeclaredField("textWidth");
        f.setAccessible(true);
        int text = f.getInt(c);
        return text + (720f - text) / adapter().getViewModeDays() * (day + .5f);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, float x, float y, Boolean longPress) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress == null) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        else if (longPress) v.performLongClick(); else v.performClick();
        idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    <T extends Fragment> T dialog(String tag) {
        idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** an item of the day or record menu */
    void pick(int title) {
        touch(find(dialog("a").getView(), activity.getString(title)), 1, 1, null);
    }

    /** an item of the extended menu */
    void menu(int caption) {
        activity.findViewById(R.id.ibtExtendedMenu).performClick();
        View v = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), activity.getString(caption));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** a tap on a category in a tree */
    static void tapNode(TreeView tree, long id, boolean click) {
        layout(tree, 600, 0);
        for (int y = 0; y < tree.getHeight(); y += 4) {
            if (tree.findNodeAt(300, y) != null && tree.findNodeAt(300, y).getId() == id) {
                touch(tree, 300, y, click ? false : null);
                return;
            }
        }
        throw new AssertionError("no node " + id);
    }

    TimeRecordPopup popup() {
        return dialog("CREATE_FROM_STOPWATCH_DIALOG");
    }

    void commit(TimeRecordPopup p) {
        p.commitButton.performClick();
        idle();
    }

    @Test
    public void browseShowsRecordsInTheirDayAndHourWithTotals() throws Exception {
        open();
        Hdt work = hdt("Work", null);
        TimeRecord r = record(work, monday.plusDays(1).withHourOfDay(9), monday.plusDays(1).withTime(10, 30, 0, 0));
        activity.refreshUi();
        Calendar c = calendar();
        EventGroup g = c.getGroupAt(column(c, 1), c.hourHeight * 9.5f);
        assertEquals(r.getPrimeKey(), g.getSource().getPrimaryKey());
        assertEquals(0xff3366cc, (int) g.getSource().getColorId());
        assertNull(c.getGroupAt(column(c, 0), c.hourHeight * 9.5f));
        assertNull(c.getGroupAt(column(c, 1), c.hourHeight * 11f));
        assertTrue(total(), total().endsWith("1h 30m"));
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertFalse(total(), total().endsWith("1h 30m"));
        activity.findViewById(R.id.ibtWeekMonthSwitch).performClick();
        assertTrue(total(), monday.plusDays(1).getMonthOfYear() != LocalDateTime.now().getMonthOfYear() || total().endsWith("1h 30m"));
    }
}

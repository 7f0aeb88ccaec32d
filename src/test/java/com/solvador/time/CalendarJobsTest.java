/*
 * Drives the calendar screen under Robolectric the way a user would. Each test opens the calendar
 * activity through open() and seeds categories and records straight into its data access object.
 * It then reaches records by touching computed pixel positions on the current page and picks menu
 * items by their visible text. Finally it checks both the stored data and what the page shows. The
 * helpers share the activity, dao and pager fields that open() sets, so open() has to run before
 * any helper that uses them. clock() puts Joda time back on the system clock after each test,
 * because some tests freeze it.
 */
package com.solvador.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.dravavik.commons.AppResources;
import com.dravavik.commons.calendar.Calendar;
import com.dravavik.commons.calendar.CalendarHeaderView;
import com.dravavik.commons.calendar.EventGroup;
import com.dravavik.commons.dialog.CalendarPagerAdapter;
import com.dravavik.commons.treeview.TreeView;
import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.Pause;
import com.solvador.time.entities.TimeImage;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.fragments.CategoryDialogFragment;
import com.solvador.time.fragments.timerecord.TimeRecordPopup;
import com.solvador.time.image.PhotoFileUtils;
import com.solvador.time.sort.TimeRecordStartComparator;
import com.solvador.time.util.AppPreferences;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The calendar and time records, each started where the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    /**
     * Null until open() runs. Every helper except the static ones reads it.
     */
    MultiDayCalendarActivity activity;
    /**
     * The dao the activity itself uses, so records saved through it are the ones refreshUi() can
     * show.
     */
    TrackingDao dao;
    /**
     * The pager's adapter maps page positions to dates and holds the view mode and day count.
     */
    ViewPager pager;
    /**
     * Midnight at the start of the current week (day of week 1 is Monday in Joda). It is computed
     * when the test instance is built, before any test freezes the clock, so it follows the real
     * date. day() offsets from it.
     */
    final LocalDateTime monday = LocalDateTime.now().withDayOfWeek(1).withMillisOfDay(0);

    /**
     * Runs after every test, so a time fixed with setCurrentMillisFixed doesn't carry over into
     * the next test.
     */
    @After
    public void clock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * The theme and the autostartstop flag are written before the activity is built, so its setup
     * already sees them. setup() then takes the activity through create, start, resume and
     * visible.
     */
    void open() {
        Context app = RuntimeEnvironment.getApplication();
        com.dravavik.commons.util.AppPreferences.setCalendarTheme(app, "0");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autostartstop", false).commit();
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear(); // roots of an earlier test
        activity = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
        dao = activity.getDataManager();
        pager = activity.findViewById(R.id.weekPager);
    }

    /**
     * Day 0 is the Monday of the current week. For example, day(1, 9, 30) is Tuesday 09:30, and
     * day(-1, 8, 0) is 08:00 on the Sunday before.
     */
    LocalDateTime day(int day, int hour, int minute) {
        return monday.plusDays(day).withTime(hour, minute, 0, 0);
    }

    /**
     * Every category gets this one colour, which the browse test compares against. A null parent
     * makes a top-level category. Callers use the prime key of the object that saveHdt returns.
     */
    Hdt hdt(String title, Long parent) {
        Hdt h = new Hdt();
        h.setTitle(title);
        h.setParent(parent);
        h.setColor(0xff3366cc);
        return dao.saveHdt(h);
    }

    /**
     * The end may be null; the camera test passes null for a record that is still running.
     */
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

    /**
     * Idles the main looper first so that pending page changes and refreshes have landed. It then
     * asks the adapter for the fragment at the current position.
     */
    Fragment page() {
        idle();
        return (Fragment) adapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /**
     * Tests only check how this status text ends, for example "1h 30m".
     */
    String total() {
        return text(page(), AppResources.Ids.tvStatusline2).trim();
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Laid out 720 px wide with an unbounded height on every call, because hit tests need measured
     * sizes. column() assumes this same width.
     */
    Calendar calendar() {
        Calendar c = page().getView().findViewById(AppResources.Ids.calendar);
        layout(c, 720, 0);
        return c;
    }

    /**
     * A height of 0 is passed as MeasureSpec mode 0 (unspecified), so the view takes its full
     * content height. The view is then placed at that height and drawn once into a throwaway
     * bitmap, as the screen would do after layout.
     */
    static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, h == 0 ? 0 : View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, v.getMeasuredHeight());
        v.draw(new Canvas(Bitmap.createBitmap(w, v.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** x in the middle of a day column of the page shown */
    float column(Calendar c, int day) throws Exception {
        // Reads the private width of the hour-label column through reflection. The rest of the 720
        // px is split evenly by the day count. For example, with a 60 px label column and 7 days,
        // day 1 sits at 60 + 660 / 7 × 1.5 ≈ 201.4 px.
        Field f = CalendarHeaderView.class.getDeclaredField("textWidth");
        f.setAccessible(true);
        int text = f.getInt(c);
        return text + (720f - text) / adapter().getViewModeDays() * (day + .5f);
    }

    /**
     * y is the hour times the calendar's hour height, so 9.5 hits the middle of the 9:00–10:00
     * slot. The result is null where no record lies, which several tests assert.
     */
    EventGroup at(int day, float hour) throws Exception {
        Calendar c = calendar();
        return c.getGroupAt(column(c, day), c.hourHeight * hour);
    }

    /**
     * Hits the same spot that at() computes. The press goes through touch(), so a long press opens
     * a menu and a plain press opens an editor.
     */
    void press(int day, float hour, boolean longPress) throws Exception {
        Calendar c = calendar();
        touch(c, column(c, day), c.hourHeight * hour, longPress);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With longPress null, a plain down/up pair 10 ms apart goes through the view's own touch
     * handling. Otherwise the down event only places the touch, the click or long click is fired
     * directly, and CANCEL ends the gesture in place of UP. It idles afterwards so that dialogs
     * and posted work appear before the caller looks.
     */
    static void touch(View v, float x, float y, Boolean longPress) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress == null) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        else {
            if (longPress) v.performLongClick(); else v.performClick();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, x, y, 0));
        }
        idle();
    }

    /**
     * Searches depth first, testing a parent before its children, and returns the first match or
     * null.
     */
    static View find(View v, Predicate<View> test) {
        if (test.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), test);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * The whole text has to be equal, so a label with extra spaces or extra words doesn't match.
     */
    static View find(View v, String text) {
        return find(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
    }

    <T extends Fragment> T dialog(String tag) {
        // Idling and running pending transactions makes a dialog that was shown just before
        // findable by its tag. The result is null when none is showing, which tests use to assert
        // that a dialog did not appear. The cast is unchecked, so a wrong type only fails where
        // the caller uses it.
        idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** an item of the day, record, category or list row menu */
    void pick(int title) {
        // Menus of these kinds all show under the tag "a". The label found by its text gets a
        // plain tap at point (1, 1).
        touch(find(dialog("a").getView(), activity.getString(title)), 1, 1, null);
    }

    /** an item of the extended menu */
    void menu(int caption) {
        // The label is looked up in the latest popup window. From there the code climbs to the
        // nearest ancestor with a click listener, because the text itself may sit inside a
        // clickable row.
        activity.findViewById(R.id.ibtExtendedMenu).performClick();
        View v = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), activity.getString(caption));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    TreeView tree(Fragment f) {
        // With f null, this takes the tree of the drawer's category fragment; otherwise it takes
        // the first TreeView inside f. Either way the tree is laid out 600 px wide, which is the
        // width tapNode scans from.
        TreeView tree = (TreeView) find((f == null ? activity.getSupportFragmentManager().findFragmentById(R.id.treeViewFragment) : f).getView(), x -> x instanceof TreeView);
        layout(tree, 600, 0);
        return tree;
    }

    /** a tap or long press on a category in a tree */
    static void tapNode(TreeView tree, long id, boolean longPress) {
        // Scans rows 4 px apart from the top, and in each row moves from x 600 leftward in 8 px
        // steps. So the first point inside the wanted node is near its right end, and the touch
        // lands 4 px to the left of that point. If no scanned point holds the node, the test
        // fails.
        for (int y = 0; y < tree.getHeight(); y += 4) {
            for (int x = 600; x > 0; x -= 8) {
                if (tree.findNodeAt(x, y) != null && tree.findNodeAt(x, y).getId() == id) {
                    touch(tree, x - 4, y, longPress); // right of the expand icon
                    return;
                }
            }
        }
        throw new AssertionError("no node " + id);
    }

    TimeRecordPopup popup() {
        return dialog("CREATE_FROM_STOPWATCH_DIALOG");
    }

    /** the add button's editor, with the times entered */
    TimeRecordPopup add(LocalDateTime start, LocalDateTime end) {
        // The times are set on the editor's time control directly rather than through its pickers.
        activity.findViewById(R.id.ibtAddTime).performClick();
        TimeRecordPopup p = popup();
        p.timeControl.setStart(start);
        p.timeControl.setEnd(end);
        return p;
    }

    /** the next camera request the activity started, past its other requests */
    Intent camera() {
        // Skips other for-result requests until an image-capture intent turns up. If none is left,
        // reading intent from the null result throws and the test fails.
        Intent camera;
        do camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        return camera;
    }

    /**
     * The delete test passes an empty tag, which is the tag its confirmation shows under.
     */
    void yes(String tag) {
        dialog(tag).getView().findViewById(AppResources.Ids.btOk).performClick();
        idle();
    }

    void commit(TimeRecordPopup p) {
        p.commitButton.performClick();
        idle();
    }

    @Test
    public void browseShowsRecordsInTheirDayAndHourWithTotals() throws Exception {
        open();
        TimeRecord r = record(hdt("Work", null), day(1, 9, 0), day(1, 10, 30));
        // Records saved straight through the dao only appear after refreshUi().
        activity.refreshUi();
        EventGroup g = at(1, 9.5f);
        assertEquals(r.getPrimeKey(), g.getSource().getPrimaryKey());
        assertEquals(0xff3366cc, (int) g.getSource().getColor());
        assertNull(at(0, 9.5f));
        assertNull(at(1, 11f));
        assertTrue(total(), total().endsWith("1h 30m"));
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertFalse(total(), total().endsWith("1h 30m"));
    }

    @Test
    public void switchWeekMonthCycleDaysAndOpenADayFromTheMonth() throws Exception {
        open();
        activity.findViewById(R.id.ibtWeekMonthSwitch).performClick();
        idle();
        assertEquals(CalendarPagerAdapter.ViewMode.Month, adapter().getViewMode());
        View month = page().getView().findViewById(AppResources.Ids.monthCalendar);
        layout(month, 700, 600);
        // A tap in the middle of the month grid opens a one-day view of a day in the current
        // month.
        touch(month, 350, 300, false);
        assertEquals(1, adapter().getViewModeDays());
        LocalDateTime day = adapter().getDateForPosition(pager.getCurrentItem());
        assertEquals(LocalDateTime.now().getMonthOfYear(), day.getMonthOfYear());
        // Each use of the day-view item steps the day count, here from 1 to 5 and then to 7, and
        // the count is also stored as a preference.
        menu(R.string.cal_submenu_day_view);
        assertEquals(5, adapter().getViewModeDays());
        menu(R.string.cal_submenu_day_view);
        assertEquals(7, adapter().getViewModeDays());
        assertEquals(7, AppPreferences.getCalendarDayConfig(activity));
        // The pager keeps the day opened from the month in view after the mode changes.
        assertEquals(adapter().indexOf(day, 7), pager.getCurrentItem());
        for (int i = 0; i < 2; i++) activity.findViewById(R.id.ibtWeekMonthSwitch).performClick();
        assertEquals(7, adapter().getViewModeDays()); // back from the month to the stored day count
    }

    @Test
    public void todayOnASaturdayWidensFiveDaysToSeven() {
        // The clock is fixed on a Saturday. Moving three pages back means Today has to move the
        // pager forward again.
        DateTimeUtils.setCurrentMillisFixed(new LocalDateTime(2026, 12, 12, 12, 0).toDateTime().getMillis());
        open();
        pager.setCurrentItem(pager.getCurrentItem() - 3);
        activity.findViewById(R.id.ibtCalendarToday).performClick();
        idle();
        // On a Saturday, Today widens the view to seven days starting on that week's Monday.
        assertEquals(7, adapter().getViewModeDays());
        assertEquals(new LocalDateTime(2026, 12, 7, 0, 0), adapter().getDateForPosition(pager.getCurrentItem()).withMillisOfDay(0));
    }

    @Test
    public void sundayStartWeeksHoldTheirOwnDays() {
        DateTimeUtils.setCurrentMillisFixed(new LocalDateTime(2026, 12, 16, 12, 0).toDateTime().getMillis()); // a Wednesday
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sundayweekstart", true).commit();
        AppPreferences.setCalendarDayConfig(RuntimeEnvironment.getApplication(), 7);
        open();
        LocalDateTime sunday = new LocalDateTime(2026, 12, 13, 0, 0);
        assertEquals(sunday, adapter().getDateForPosition(pager.getCurrentItem()));
        // Every day from one week before to two weeks after the frozen week's Sunday must map to
        // the page that starts on its own week's Sunday. floorDiv keeps negative offsets in the
        // earlier week: i = -1 gives -1, where plain division would give 0.
        for (int i = -7; i < 14; i++) {
            LocalDateTime day = sunday.plusDays(i);
            assertEquals(day.toString(), sunday.plusWeeks(Math.floorDiv(i, 7)), adapter().getDateForPosition(adapter().indexOf(day, 7)));
        }
    }

    @Test
    public void longPressOnFreeTimeAddsARoundedRecordListsTheDayAndGoesToIt() throws Exception {
        open();
        AppPreferences.setDefaultHdt(activity, hdt("Work", null).getPrimeKey());
        // With 15-minute rounding, a press at 09:38:30 starts the record at 09:45, and the
        // assertions expect it to end an hour later at 10:45.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CALENDAR_ROUND_CONFIG", "15").commit();
        press(1, 9 + 38.5f / 60, true);
        pick(R.string.ctx_AddTimeRecord);
        TimeRecordPopup p = popup();
        p.timeControl.description.setText("call");
        commit(p);
        TimeRecord r = dao.findAllRecords().get(0);
        assertEquals(day(1, 9, 45), r.getStart());
        assertEquals(day(1, 10, 45), r.getEnd());
        assertEquals("call", r.getDescription());
        assertEquals(r.getPrimeKey(), at(1, 10f).getSource().getPrimaryKey());
        assertTrue(total(), total().endsWith("1h 0m"));

        // 20:00 is free time that day, so this long press opens the free-time menu, whose list
        // shows the day's records.
        press(1, 20f, true);
        pick(R.string.ctx_ShowTimeCategory);
        Fragment list = dialog("LIST_DIALOG");
        assertNotNull(find(list.getView(), "call"));
        list.getView().findViewById(R.id.m_btCancel).performClick();

        press(1, 20f, true);
        // Go to date switches to a one-day view of the pressed day.
        pick(R.string.ctx_goto_date);
        assertEquals(1, adapter().getViewModeDays());
        assertEquals(day(1, 0, 0), adapter().getDateForPosition(pager.getCurrentItem()).withMillisOfDay(0));
    }

    @Test
    public void longPressedTimeIsRoundedToTheConfiguredMinutes() throws Exception {
        open();
        // {interval, minute pressed, minute of the new record's start (60: the next hour)}
        int[][] cases = {{0, 38, 38}, {15, 37, 30}, {15, 38, 45}, {30, 45, 30}, {30, 46, 60}, {60, 59, 0}};
        for (int[] k : cases) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CALENDAR_ROUND_CONFIG", "" + k[0]).commit();
            press(2, 9 + (k[1] + .5f) / 60, true);
            pick(R.string.ctx_AddTimeRecord);
            TimeRecordPopup p = popup();
            assertEquals(Arrays.toString(k), day(2, 9, 0).plusMinutes(k[2]),
                    p.timeControl.startDate.getDate().toLocalDateTime(p.timeControl.startTime.getTime()));
            // The editor is closed without saving, so the same free slot can be pressed again in
            // the next case.
            p.dismiss();
            idle();
        }
    }

    @Test
    public void longPressOnARecordOffersItsActionsAndDeletesIt() throws Exception {
        open();
        TimeRecord r = record(hdt("Work", null), day(0, 9, 0), day(0, 10, 0));
        activity.refreshUi();
        press(0, 9.5f, true);
        // A record without images gets no Images item in its menu.
        assertNull(find(dialog("a").getView(), activity.getString(R.string.ctx_Images)));
        pick(R.string.ctx_EditTimeRecord);
        assertEquals(activity.getString(R.string.TimeRecordPopup_Title_edit), text(popup(), R.id.m_tvTimeRecordPopup_Title));
        popup().dismiss();

        TimeImage image = new TimeImage();
        image.setTimeRecordId(r.getPrimeKey());
        dao.saveTimeImage(image);
        press(0, 9.5f, true);
        pick(R.string.ctx_Images);
        // Only the started intent is checked; the viewer activity itself is not run.
        assertEquals(MultiImageDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        press(0, 9.5f, true);
        pick(R.string.ctx_DeleteTimeRecord);
        yes("");
        TimeRecord deleted = dao.findRecordById(r.getPrimeKey());
        // Deletion only flags the record: the row is still found by id, and its version is one
        // higher.
        assertTrue(deleted.getIsDeleted());
        assertEquals(r.getVersion() + 1, (long) deleted.getVersion());
        assertNull(at(0, 9.5f));
    }

    @Test
    public void recordWithATrackOffersMapAndSpeedAndEditsInTheMapPopup() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        TimeRecord r = record(hdt("Trip", null), day(0, 9, 0), day(0, 10, 0));
        for (int i = 0; i < 2; i++) {
            // Two track points a minute apart give the record a way. The menu then offers speed
            // and map, and a tap opens the editor under its own tag.
            TimeWay way = new TimeWay(48.2 + i / 100.0, 16.37, 10f, 200, day(0, 9, i).toDateTime().getMillis());
            way.setTimeRecordId(r.getPrimeKey());
            dao.saveTimeWay(way);
        }
        activity.refreshUi();
        press(0, 9.5f, true);
        assertNotNull(find(dialog("a").getView(), activity.getString(R.string.ctx_speed)));
        pick(R.string.ctx_TimeRecordMap);
        assertEquals(TimeMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        press(0, 9.5f, false);
        TimeRecordPopup p = dialog("CREATE_FROM_STOPWATCH_withWay_DIALOG");
        p.timeControl.description.setText("ride");
        commit(p);
        assertEquals("ride", dao.findRecordById(r.getPrimeKey()).getDescription());
    }

    @Test
    public void addButtonCreatesARecordWithCategoryChosenInTheEditorAndRecentSuggestions() throws Exception {
        open();
        TimeRecordPopup p = add(day(-1, 8, 0), day(-1, 9, 0));
        // Saving with no category stores nothing. Instead the editor shows the category creation
        // dialog, and creating a category there fills the editor's category field.
        commit(p);
        assertTrue(dao.findAllRecords().isEmpty());
        CategoryDialogFragment create = dialog("7890"); // no category yet: the editor offers to create one
        create.titleInput.setText("Work");
        create.commitButton.performClick();
        idle();
        assertEquals("Work", text(p, R.id.m_etHdt_readonly));
        commit(p);
        Hdt work = dao.findHdtById(dao.findAllRecords().get(0).getHdtId());
        assertEquals("Work", work.getTitle());
        for (int i = 0; i < 12; i++) {
            TimeRecord r = record(work, day(-i - 2, 8, 0), day(-i - 2, 9, 0));
            r.setDescription("task " + i);
            dao.saveTimeRecord(r);
        }
        p = add(day(0, 8, 0), day(0, 9, 0));
        // The first suggestion is task 11, the description saved last, even though its record is
        // the oldest by date.
        assertEquals("task 11", p.timeControl.description.getAdapter().getItem(0));
        p.timeControl.description.setText("new");
        p.getView().findViewById(R.id.m_ibtAssign_hdt).performClick();
        // The category is chosen in the picker tree this time, rather than taken from the editor's
        // default.
        tapNode(tree(dialog("1234")), work.getPrimeKey(), false);
        commit(p);
        // Only the new record lies between Monday and Tuesday midnight; all the older ones fall in
        // earlier weeks.
        TimeRecord r = dao.findRecordsBetween(monday, monday.plusDays(1)).get(0);
        assertEquals("new", r.getDescription());
        assertEquals(work.getPrimeKey(), r.getHdtId());
        assertEquals(r.getPrimeKey(), at(0, 8.5f).getSource().getPrimaryKey());
    }

    @Test
    public void categoryListShowsSubcategoryRecordsTotalAndCost() throws Exception {
        open();
        AppPreferences.setAddSubcategoryTimeRecords(true, activity);
        Hdt work = hdt("Work", null);
        work.setHourlyRate(20f);
        dao.saveHdt(work);
        record(work, day(0, 9, 0), day(0, 10, 0));
        record(hdt("Meetings", work.getPrimeKey()), day(0, 11, 0), day(0, 11, 30));
        activity.refreshUi();
        tapNode(tree(null), work.getPrimeKey(), true);
        pick(R.string.ctx_ShowTimeCategory);
        Fragment list = dialog("LIST_DIALOG");
        String sum = text(list, R.id.m_tvTimerecord_list_hdtsum);
        // With subcategories counted, 1h plus 30m gives 1h 30m. At an hourly rate of 20, that
        // costs 30, which the sum must also show.
        assertTrue(sum, sum.contains("1h 30m") && sum.contains("30"));
        ListView rows = list.getView().findViewById(R.id.m_lvTimeRecords);
        layout(rows, 600, 1000);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick(); // saving a record reloads the list
        commit(popup());
        assertEquals(2, rows.getAdapter().getCount());
        // Saving the record without changes leaves both the row count and the sum as they were.
        assertEquals(sum, text(list, R.id.m_tvTimerecord_list_hdtsum));
    }

    @Test
    public void holdingACategoryOpensItsMenuAndNotItsEditor() {
        open();
        hdt("Work", null);
        activity.refreshUi();
        TreeView tree = tree(null);
        idle();
        int x = 0, y = 0;
        search: // the only category, on the tree as the screen lays it out
        for (y = 0; y < tree.getHeight(); y += 4) for (x = tree.getWidth(); x > 0; x -= 8) if (tree.findNodeAt(x, y) != null) break search;
        // A real two-second hold: the down event, two seconds of looper time so the long-press
        // timeout can fire, then the up event. The menu must appear, and the editor that a tap
        // opens must not.
        long t = SystemClock.uptimeMillis();
        tree.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        tree.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y, 0));
        assertNotNull(dialog("a"));
        assertNull(dialog("EDIT_TIMERECORD_FOR_HDT"));
    }

    @Test
    public void listOfAllRecordsEditsAndDeletesItsRows() throws Exception {
        open();
        Hdt work = hdt("Work", null);
        TimeRecord keep = record(work, day(0, 9, 0), day(0, 10, 0));
        TimeRecord gone = record(work, day(1, 9, 0), day(1, 11, 0));
        activity.refreshUi();
        TreeView tree = tree(null);
        // A long press near the lower right of the tree opens the menu whose list holds both
        // records, 1h + 2h = 3h.
        touch(tree, 590, tree.getHeight() - 2, true);
        pick(R.string.ctx_ShowTimeCategory);
        Fragment list = dialog("LIST_DIALOG");
        ListView rows = list.getView().findViewById(R.id.m_lvTimeRecords);
        layout(rows, 600, 1000);
        assertEquals(2, rows.getChildCount());
        assertTrue(text(list, R.id.m_tvTimerecord_list_hdtsum).endsWith("3h 0m"));

        rows.getChildAt(1).performLongClick();
        pick(R.string.timereocrd_list_contextmenu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion and the list reload finish before the checks.
        idle();
        assertTrue(dao.findRecordById(gone.getPrimeKey()).getIsDeleted());
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(text(list, R.id.m_tvTimerecord_list_hdtsum).endsWith("1h 0m"));
        assertNull(at(1, 10f));

        // Laid out again, because the rows changed after the delete.
        layout(rows, 600, 1000);
        rows.getChildAt(0).performClick();
        TimeRecordPopup p = popup();
        p.timeControl.description.setText("from the list");
        commit(p);
        assertEquals("from the list", dao.findRecordById(keep.getPrimeKey()).getDescription());
        assertEquals("from the list", ((TextView) rows.getChildAt(0).findViewById(R.id.tvDesc)).getText().toString());
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void filterHidesACategoryAndShowsItAgain() throws Exception {
        open();
        Hdt work = hdt("Work", null);
        record(work, day(0, 9, 0), day(0, 10, 0));
        activity.refreshUi();
        // The same node tap toggles the category: the first pass hides its record and the second
        // shows it again.
        for (boolean hidden : new boolean[] {true, false}) {
            menu(R.string.cal_submenu_filter);
            Fragment filter = dialog("5678");
            tapNode(tree(filter), work.getPrimeKey(), false);
            filter.getView().findViewById(R.id.m_btOk).performClick();
            assertEquals(hidden, at(0, 9.5f) == null);
        }
    }

    @Test
    public void jobsButtonOpensTheCategoryDrawer() {
        open();
        activity.findViewById(R.id.ibtGotoJobs).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 40; i++) { // the slide runs frame by frame as the view is drawn
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // The drawer counts as fully open when the category fragment's left edge has reached 0.
        assertEquals(0, activity.findViewById(R.id.treeViewFragment).getLeft());
    }

    @Test
    public void locationIsDetectedSavedAndReplacedByATypedAddress() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the activity opens.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        open();
        AppPreferences.setDefaultHdt(activity, hdt("Work", null).getPrimeKey());
        TimeRecordPopup p = add(day(0, 9, 0), day(0, 10, 0));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(16.37);
        // A fix delivered while the editor is open is saved with the record on commit.
        shadowOf(lm).simulateLocation(fix);
        idle();
        commit(p);
        TimeRecord r = dao.findAllRecords().get(0);
        TimeLocation l = dao.findTimeLocationByRecordId(r.getPrimeKey());
        assertEquals(48.2, l.getLatitude(), 1e-9);
        assertEquals(16.37, l.getLongitude(), 1e-9);

        press(0, 9.5f, false);
        p = popup();
        // Typing an address after using the location edit button replaces the stored coordinates,
        // and the latitude becomes null.
        p.getView().findViewById(R.id.ibEditLocaiton).performClick();
        ((TextView) p.getView().findViewById(R.id.m_etLocation)).setText("Main Street 1");
        commit(p);
        l = dao.findTimeLocationByRecordId(r.getPrimeKey());
        assertEquals("Main Street 1", l.getAddressLine());
        assertNull(l.getLatitude());
    }

    @Test
    public void photoFromTheCameraIsAttachedShownAndRemoved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        AppPreferences.setDefaultHdt(activity, hdt("Work", null).getPrimeKey());
        TimeRecordPopup p = add(day(0, 9, 0), day(0, 10, 0));
        p.getView().findViewById(AppResources.Ids.m_ibtCamera).performClick();
        Intent camera = camera();
        // The camera request has created the target file in the image directory. The test writes a
        // small JPEG into it, as a camera app would, before answering OK.
        File photo = PhotoFileUtils.getImageDirectory().listFiles()[0];
        try (OutputStream os = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        commit(p);
        TimeRecord r = dao.findAllRecords().get(0);
        assertEquals(photo.getAbsolutePath(), r.getImageUrl());

        press(0, 9.5f, false);
        p = popup();
        p.getView().findViewById(AppResources.Ids.m_ivViewImage).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleImageDetailActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), view.getStringExtra("IMAGE_URL"));
        // Removing the image and then saving clears the record's image URL and deletes the file.
        p.getView().findViewById(AppResources.Ids.ibDeleteImage).performClick();
        commit(p);
        assertNull(dao.findRecordById(r.getPrimeKey()).getImageUrl());
        assertFalse(photo.exists());
    }

    @Test
    public void imageViewerStartedWithoutAnImageSaysSo() throws Exception {
        // Set the same way open() does, because this test doesn't call open().
        com.dravavik.commons.util.AppPreferences.setCalendarTheme(RuntimeEnvironment.getApplication(), "0");
        // Started without extras, so the viewer has no image to show.
        Activity viewer = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), SingleImageDetailActivity.class));
        assertEquals("No image information", ((TextView) viewer.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void cancelledCameraLeavesTheRecordAndItsImagesAsTheyWere() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        Hdt work = hdt("Work", null);
        AppPreferences.setDefaultHdt(activity, work.getPrimeKey());
        TimeRecordPopup p = add(day(0, 9, 0), day(0, 10, 0));
        p.getView().findViewById(AppResources.Ids.m_ibtCamera).performClick();
        Intent camera = camera();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        idle();
        commit(p);
        // A cancelled capture leaves the new record with no image URL.
        assertNull(dao.findAllRecords().get(0).getImageUrl());

        // A running record, one with no end, is marked as the one being recorded. The activity's
        // camera request then targets it, and cancelling leaves it with no images.
        TimeRecord running = record(work, day(0, 11, 0), null);
        AppPreferences.setRecordingTimeRecordId(activity, running.getPrimeKey());
        activity.onCameraRequest();
        shadowOf(activity).receiveResult(camera(), Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(dao.findTimeImagesByRecordId(running.getPrimeKey()).isEmpty());
        MultiDayCalendarActivity.suppressChecks = false;
    }

    @Test
    public void tapOnARecordEditsItAndSavingOverAPauseSplitsItAfterConfirmation() throws Exception {
        open();
        Hdt work = hdt("Work", null);
        // Pause times are minutes of the day: 720 to 780 is 12:00 to 13:00.
        Pause lunch = new Pause();
        lunch.setHdtId(work.getPrimeKey());
        lunch.setStart(12 * 60L);
        lunch.setEnd(13 * 60L);
        dao.savePause(lunch);
        TimeRecord r = record(work, day(0, 9, 0), day(0, 10, 0));
        activity.refreshUi();
        press(0, 9.5f, false);
        TimeRecordPopup p = popup();
        assertEquals("Work", text(p, R.id.m_etHdt_readonly));
        p.timeControl.description.setText("review");
        // Extending the record to 17:00 makes it cross the pause.
        p.timeControl.setEnd(day(0, 17, 0));
        commit(p);
        // The edited description is already saved before the split question is answered.
        assertEquals("review", dao.findRecordById(r.getPrimeKey()).getDescription());
        yes("YesNoDialogFragment");
        List<TimeRecord> pieces = dao.findRecordsBetween(monday, monday.plusDays(1));
        Collections.sort(pieces, new TimeRecordStartComparator());
        assertEquals(2, pieces.size());
        // The original record is flagged deleted and replaced by 09:00–12:00 and 13:00–17:00, so
        // the day totals 3h + 4h = 7h.
        assertTrue(dao.findRecordById(r.getPrimeKey()).getIsDeleted());
        assertEquals(day(0, 12, 0), pieces.get(0).getEnd());
        assertEquals(day(0, 13, 0), pieces.get(1).getStart());
        assertEquals(day(0, 17, 0), pieces.get(1).getEnd());
        assertEquals("review", pieces.get(1).getDescription());
        assertTrue(total(), total().endsWith("7h 0m"));
    }

    @Test
    public void hourBudgetWarningCountsSubcategoriesAndStillSaves() throws Exception {
        open();
        AppPreferences.setAddSubcategoryTimeRecords(true, activity);
        Hdt work = hdt("Work", null);
        // The budget of 2h is set on the parent; records in the Meetings subcategory count toward
        // it.
        work.setMaxHours(2f);
        dao.saveHdt(work);
        AppPreferences.setDefaultHdt(activity, hdt("Meetings", work.getPrimeKey()).getPrimeKey());
        record(work, day(0, 9, 0), day(0, 10, 30));
        for (int end : new int[] {20, 40}) { // 1h 50m, then 2h 30m in all
            commit(add(day(0, 11, 0), day(0, 11, end)));
            DialogFragment warning = dialog("YesNoDialogFragment");
            // Only the second save warns. The first brings the total to 1h 30m + 20m = 1h 50m,
            // which is still under 2h.
            assertEquals(end == 40, warning != null);
            if (warning != null) {
                String message = text(warning, AppResources.Ids.tvMessage);
                // The message has to name the category and must not contain a literal "**".
                assertTrue(message, message.contains("Work") && !message.contains("**"));
                warning.dismiss();
            }
        }
        // Both new records are saved, warned or not, so together with the first record the day
        // holds three.
        assertEquals(3, dao.findRecordsBetween(monday, monday.plusDays(1)).size());
    }
}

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
        else {
            if (longPress) v.performLongClick(); else v.performClick();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, x, y, 0));
        }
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

    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T f = first(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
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

    /** a tap or long press on a category in a tree */
    static void tapNode(TreeView tree, long id, boolean longPress) {
        layout(tree, 600, 0);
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

    @Test
    public void switchWeekMonthCycleDaysAndOpenADayFromTheMonth() throws Exception {
        open();
        activity.findViewById(R.id.ibtWeekMonthSwitch).performClick();
        idle();
        assertEquals(CalendarPagerAdapter.ViewMode.Month, adapter().getViewMode());
        View month = page().getView().findViewById(AppResources.Ids.monthCalendar);
        layout(month, 700, 600);
        touch(month, 350, 300, false);
        assertEquals(1, adapter().getViewModeDays());
        LocalDateTime day = adapter().getDateForPosition(pager.getCurrentItem());
        assertEquals(LocalDateTime.now().getMonthOfYear(), day.getMonthOfYear());
        menu(R.string.cal_submenu_day_view);
        assertEquals(5, adapter().getViewModeDays());
        menu(R.string.cal_submenu_day_view);
        assertEquals(7, adapter().getViewModeDays());
        assertEquals(7, com.solvador.time.util.AppPreferences.getCalendarDayConfig(activity));
        assertEquals(adapter().indexOf(day, 7), pager.getCurrentItem());
    }

    @Test
    public void todayOnASaturdayWidensFiveDaysToSeven() {
        DateTimeUtils.setCurrentMillisFixed(new LocalDateTime(2026, 12, 12, 12, 0).toDateTime().getMillis());
        open();
        pager.setCurrentItem(pager.getCurrentItem() - 3);
        activity.findViewById(R.id.ibtCalendarToday).performClick();
        idle();
        assertEquals(7, adapter().getViewModeDays());
        assertEquals(adapter().indexOf(LocalDateTime.now(), 7), pager.getCurrentItem());
        assertEquals(new LocalDateTime(2026, 12, 7, 0, 0), adapter().getDateForPosition(pager.getCurrentItem()).withMillisOfDay(0));
    }

    @Test
    public void longPressOnFreeTimeAddsARoundedRecordListsTheDayAndGoesToIt() throws Exception {
        open();
        Hdt work = hdt("Work", null);
        com.solvador.time.util.AppPreferences.setDefaultHdt(activity, work.getPrimeKey());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CALENDAR_ROUND_CONFIG", "15").commit();
        Calendar c = calendar();
        touch(c, column(c, 1), c.hourHeight * (9 + 38.5f / 60), true);
        pick(R.string.ctx_AddTimeRecord);
        TimeRecordPopup p = popup();
        p.timeControl.description.setText("call");
        commit(p);
        TimeRecord r = dao.findRecordsBetween(monday, monday.plusDays(7)).get(0);
        assertEquals(monday.plusDays(1).withTime(9, 45, 0, 0), r.getStart());
        assertEquals(monday.plusDays(1).withTime(10, 45, 0, 0), r.getEnd());
        assertEquals("call", r.getDescription());
        c = calendar();
        assertEquals(r.getPrimeKey(), c.getGroupAt(column(c, 1), c.hourHeight * 10f).getSource().getPrimaryKey());
        assertTrue(total(), total().endsWith("1h 0m"));

        touch(c, column(c, 1), c.hourHeight * 20f, true);
        pick(R.string.ctx_ShowTimeCategory);
        Fragment list = dialog("LIST_DIALOG");
        assertNotNull(find(list.getView(), "call"));
        list.getView().findViewById(R.id.m_btCancel).performClick();

        touch(c, column(c, 1), c.hourHeight * 20f, true);
        pick(R.string.ctx_goto_date);
        assertEquals(1, adapter().getViewModeDays());
        assertEquals(monday.plusDays(1), adapter().getDateForPosition(pager.getCurrentItem()).withMillisOfDay(0));
    }

    @Test
    public void tapOnARecordEditsIt() throws Exception {
        open();
        Hdt work = hdt("Work", null);
        TimeRecord r = record(work, monday.withHourOfDay(9), monday.withHourOfDay(10));
        activity.refreshUi();
        Calendar c = calendar();
        touch(c, column(c, 0), c.hourHeight * 9.5f, false);
        TimeRecordPopup p = popup();
        assertEquals("Work", ((TextView) p.getView().findViewById(R.id.m_etHdt_readonly)).getText().toString());
        p.timeControl.description.setText("review");
        p.timeControl.setEnd(monday.withHourOfDay(12));
        commit(p);
        TimeRecord saved = dao.findRecordById(r.getPrimeKey());
        assertEquals("review", saved.getDescription());
        assertEquals(monday.withHourOfDay(12), saved.getEnd());
        assertTrue(total(), total().endsWith("3h 0m"));
    }

    @Test
    public void longPressOnARecordOffersItsActionsAndDeletesIt() throws Exception {
        open();
        Hdt work = hdt("Work", null);
        TimeRecord r = record(work, monday.withHourOfDay(9), monday.withHourOfDay(10));
        activity.refreshUi();
        Calendar c = calendar();
        touch(c, column(c, 0), c.hourHeight * 9.5f, true);
        assertNull(find(dialog("a").getView(), activity.getString(R.string.ctx_Images)));
        pick(R.string.ctx_EditTimeRecord);
        assertEquals(activity.getString(R.string.TimeRecordPopup_Title_edit), ((TextView) popup().getView().findViewById(R.id.m_tvTimeRecordPopup_Title)).getText().toString());
        popup().dismiss();

        com.solvador.time.entities.TimeImage image = new com.solvador.time.entities.TimeImage();
        image.setTimeRecordId(r.getPrimeKey());
        dao.saveTimeImage(image);
        touch(c, column(c, 0), c.hourHeight * 9.5f, true);
        pick(R.string.ctx_Images);
        assertEquals(MultiImageDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        touch(c, column(c, 0), c.hourHeight * 9.5f, true);
        pick(R.string.ctx_DeleteTimeRecord);
        yes("");
        TimeRecord deleted = dao.findRecordById(r.getPrimeKey());
        assertTrue(deleted.getIsDeleted());
        assertEquals(r.getVersion() + 1, (long) deleted.getVersion());
        c = calendar();
        assertNull(c.getGroupAt(column(c, 0), c.hourHeight * 9.5f));
    }

    @Test
    public void addButtonCreatesARecordWithCategoryChosenInTheEditorAndRecentSuggestions() throws Exception {
        open();
        activity.findViewById(R.id.ibtAddTime).performClick();
        TimeRecordPopup p = popup();
        commit(p);
        assertNotNull(dialog("7890"));
        assertTrue(dao.findAllRecords().isEmpty());
        ((android.support.v4.app.DialogFragment) dialog("7890")).dismiss();
        p.dismiss();

        Hdt work = hdt("Work", null);
        for (int i = 0; i < 12; i++) {
            TimeRecord r = record(work, monday.minusDays(i + 1), monday.minusDays(i + 1).plusHours(1));
            r.setDescription("task " + i);
            dao.saveTimeRecord(r);
        }
        activity.findViewById(R.id.ibtAddTime).performClick();
        p = popup();
        assertEquals("task 11", p.timeControl.description.getAdapter().getItem(0));
        p.timeControl.description.setText("new");
        p.timeControl.setStart(monday.withHourOfDay(8));
        p.timeControl.setEnd(monday.withHourOfDay(9));
        p.getView().findViewById(R.id.m_ibtAssign_hdt).performClick();
        Fragment chooser = dialog("1234");
        tapNode(first(chooser.getView(), TreeView.class), work.getPrimeKey(), false);
        commit(p);
        TimeRecord r = dao.findRecordsBetween(monday, monday.plusDays(1)).get(0);
        assertEquals("new", r.getDescription());
        assertEquals(work.getPrimeKey(), r.getHdtId());
        Calendar c = calendar();
        assertEquals(r.getPrimeKey(), c.getGroupAt(column(c, 0), c.hourHeight * 8.5f).getSource().getPrimaryKey());
    }

    @Test
    public void categoryListShowsSubcategoryRecordsTotalAndCost() throws Exception {
        open();
        com.solvador.time.util.AppPreferences.setAddSubcategoryTimeRecords(true, activity);
        Hdt work = hdt("Work", null);
        work.setHourlyRate(20f);
        dao.saveHdt(work);
        Hdt sub = hdt("Meetings", work.getPrimeKey());
        record(work, monday.withHourOfDay(9), monday.withHourOfDay(10));
        record(sub, monday.withHourOfDay(11), monday.withTime(11, 30, 0, 0));
        activity.refreshUi();
        Fragment treeFragment = activity.getSupportFragmentManager().findFragmentById(R.id.treeViewFragment);
        tapNode(first(treeFragment.getView(), TreeView.class), work.getPrimeKey(), true);
        pick(R.string.ctx_ShowTimeCategory);
        Fragment list = dialog("LIST_DIALOG");
        String sum = ((TextView) list.getView().findViewById(R.id.m_tvTimerecord_list_hdtsum)).getText().toString();
        assertTrue(sum, sum.contains("1h 30m") && sum.contains("30"));
        assertEquals(2, ((android.widget.ListView) list.getView().findViewById(R.id.m_lvTimeRecords)).getAdapter().getCount());
    }

    @Test
    public void filterHidesACategoryAndShowsItAgain() throws Exception {
        open();
        Hdt work = hdt("Work", null);
        record(work, monday.withHourOfDay(9), monday.withHourOfDay(10));
        activity.refreshUi();
        for (boolean hidden : new boolean[] {true, false}) {
            menu(R.string.cal_submenu_filter);
            Fragment filter = dialog("5678");
            tapNode(first(filter.getView(), TreeView.class), work.getPrimeKey(), false);
            filter.getView().findViewById(R.id.m_btOk).performClick();
            Calendar c = calendar();
            assertEquals(hidden, c.getGroupAt(column(c, 0), c.hourHeight * 9.5f) == null);
        }
    }

    @Test
    public void jobsButtonOpensTheCategoryDrawer() {
        open();
        activity.findViewById(R.id.ibtGotoJobs).performClick();
        android.support.v4.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 40; i++) { // the slide runs frame by frame as the view is drawn
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.LEFT));
        assertEquals(0, activity.findViewById(R.id.treeViewFragment).getLeft());
    }

    @Test
    public void locationIsDetectedSavedAndReplacedByATypedAddress() throws Exception {
        android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        open();
        com.solvador.time.util.AppPreferences.setDefaultHdt(activity, hdt("Work", null).getPrimeKey());
        activity.findViewById(R.id.ibtAddTime).performClick();
        TimeRecordPopup p = popup();
        p.timeControl.setStart(monday.withHourOfDay(9));
        p.timeControl.setEnd(monday.withHourOfDay(10));
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(16.37);
        fix.setAccuracy(30);
        shadowOf(lm).simulateLocation(fix);
        idle();
        commit(p);
        TimeRecord r = dao.findAllRecords().get(0);
        com.solvador.time.entities.TimeLocation l = dao.findTimeLocationById(r.getPrimeKey());
        assertEquals(48.2, l.getLatitude(), 1e-9);
        assertEquals(16.37, l.getLongitude(), 1e-9);

        Calendar c = calendar();
        touch(c, column(c, 0), c.hourHeight * 9.5f, false);
        p = popup();
        p.getView().findViewById(R.id.ibEditLocaiton).performClick();
        ((TextView) p.getView().findViewById(R.id.m_etLocation)).setText("Main Street 1");
        commit(p);
        l = dao.findTimeLocationById(r.getPrimeKey());
        assertEquals("Main Street 1", l.getAddressLine());
        assertNull(l.getLatitude());
    }

    @Test
    public void photoFromTheCameraIsAttachedShownAndRemoved() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        open();
        com.solvador.time.util.AppPreferences.setDefaultHdt(activity, hdt("Work", null).getPrimeKey());
        activity.findViewById(R.id.ibtAddTime).performClick();
        TimeRecordPopup p = popup();
        p.timeControl.setStart(monday.withHourOfDay(9));
        p.timeControl.setEnd(monday.withHourOfDay(10));
        p.getView().findViewById(AppResources.Ids.m_ibtCamera).performClick();
        android.content.Intent camera;
        do camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        java.io.File photo = null;
        for (java.io.File f : com.solvador.time.image.PhotoFileUtils.getImageDirectory().listFiles()) photo = f;
        try (java.io.OutputStream os = new java.io.FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(activity).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        idle();
        commit(p);
        TimeRecord r = dao.findAllRecords().get(0);
        assertEquals(photo.getAbsolutePath(), r.getImageUrl());

        Calendar c = calendar();
        touch(c, column(c, 0), c.hourHeight * 9.5f, false);
        p = popup();
        p.getView().findViewById(AppResources.Ids.m_ivViewImage).performClick();
        android.content.Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleImageDetailActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), view.getStringExtra("IMAGE_URL"));
        p.getView().findViewById(AppResources.Ids.ibDeleteImage).performClick();
        commit(p);
        assertNull(dao.findRecordById(r.getPrimeKey()).getImageUrl());
        assertFalse(photo.exists());
    }

    @Test
    public void savingARecordOverAPauseSplitsItAfterConfirmation() throws Exception {
        open();
        Hdt work = hdt("Work", null);
        com.solvador.time.entities.Pause lunch = new com.solvador.time.entities.Pause();
        lunch.setHdtId(work.getPrimeKey());
        lunch.setStart(12 * 60L);
        lunch.setEnd(13 * 60L);
        dao.savePause(lunch);
        TimeRecord r = record(work, monday.withHourOfDay(9), monday.withHourOfDay(10));
        activity.refreshUi();
        Calendar c = calendar();
        touch(c, column(c, 0), c.hourHeight * 9.5f, false);
        TimeRecordPopup p = popup();
        p.timeControl.setEnd(monday.withHourOfDay(17));
        commit(p);
        yes("YesNoDialogFragment");
        java.util.List<TimeRecord> pieces = dao.findRecordsBetween(monday, monday.plusDays(1));
        assertEquals(2, pieces.size());
        assertTrue(dao.findRecordById(r.getPrimeKey()).getIsDeleted());
        java.util.Collections.sort(pieces, new com.solvador.time.sort.TimeRecordStartComparator());
        assertEquals(monday.withHourOfDay(12), pieces.get(0).getEnd());
        assertEquals(monday.withHourOfDay(13), pieces.get(1).getStart());
        assertEquals(monday.withHourOfDay(17), pieces.get(1).getEnd());
        assertTrue(total(), total().endsWith("7h 0m"));
    }

    @Test
    public void hourBudgetWarningCountsSubcategoriesAndStillSaves() throws Exception {
        open();
        com.solvador.time.util.AppPreferences.setAddSubcategoryTimeRecords(true, activity);
        Hdt work = hdt("Work", null);
        work.setMaxHours(2f);
        dao.saveHdt(work);
        Hdt sub = hdt("Meetings", work.getPrimeKey());
        record(work, monday.withHourOfDay(9), monday.withTime(10, 30, 0, 0));
        com.solvador.time.util.AppPreferences.setDefaultHdt(activity, sub.getPrimeKey());
        for (int end : new int[] {20, 40}) {
            activity.findViewById(R.id.ibtAddTime).performClick();
            TimeRecordPopup p = popup();
            p.timeControl.setStart(monday.withHourOfDay(11));
            p.timeControl.setEnd(monday.withTime(11, end, 0, 0));
            commit(p);
            android.support.v4.app.DialogFragment warning = dialog("YesNoDialogFragment");
            assertEquals(end == 40, warning != null);
            if (warning != null) {
                String text = ((TextView) warning.getView().findViewById(AppResources.Ids.tvMessage)).getText().toString();
                assertTrue(text, text.contains("Work") && !text.contains("**"));
                warning.dismiss();
            }
        }
        assertEquals(3, dao.findRecordsBetween(monday, monday.plusDays(1)).size());
    }

    @Test
    public void longPressedTimeIsRoundedToTheConfiguredMinutes() throws Exception {
        open();
        Calendar c = calendar();
        // {interval, minute pressed, minute of the new record's start (60: the next hour)}
        int[][] cases = {{0, 38, 38}, {15, 37, 30}, {15, 38, 45}, {30, 45, 30}, {30, 46, 60}, {60, 59, 0}};
        for (int[] k : cases) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CALENDAR_ROUND_CONFIG", "" + k[0]).commit();
            touch(c, column(c, 2), c.hourHeight * (9 + (k[1] + .5f) / 60), true);
            pick(R.string.ctx_AddTimeRecord);
            TimeRecordPopup p = popup();
            assertEquals(java.util.Arrays.toString(k), monday.plusDays(2).withHourOfDay(9).plusMinutes(k[2]),
                    p.timeControl.startDate.getDate().toLocalDateTime(p.timeControl.startTime.getTime()));
            p.dismiss();
            idle();
        }
    }

    @Test
    public void recordWithATrackOffersMapAndSpeedAndEditsInTheMapPopup() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        open();
        TimeRecord r = record(hdt("Trip", null), monday.withHourOfDay(9), monday.withHourOfDay(10));
        for (int i = 0; i < 2; i++) {
            com.solvador.time.entities.TimeWay way = new com.solvador.time.entities.TimeWay(48.2 + i / 100.0, 16.37, 10f, 200, monday.withHourOfDay(9).plusMinutes(i).toDateTime().getMillis());
            way.setTimeRecordId(r.getPrimeKey());
            dao.saveTimeWay(way);
        }
        activity.refreshUi();
        Calendar c = calendar();
        touch(c, column(c, 0), c.hourHeight * 9.5f, true);
        assertNotNull(find(dialog("a").getView(), activity.getString(R.string.ctx_speed)));
        pick(R.string.ctx_TimeRecordMap);
        assertEquals(TimeMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        touch(c, column(c, 0), c.hourHeight * 9.5f, false);
        TimeRecordPopup p = dialog("CREATE_FROM_STOPWATCH_withWay_DIALOG");
        p.timeControl.description.setText("ride");
        commit(p);
        assertEquals("ride", dao.findRecordById(r.getPrimeKey()).getDescription());
    }

    @Test
    public void listOfAllRecordsEditsAndDeletesItsRows() throws Exception {
        open();
        Hdt work = hdt("Work", null);
        TimeRecord keep = record(work, monday.withHourOfDay(9), monday.withHourOfDay(10));
        TimeRecord gone = record(work, monday.plusDays(1).withHourOfDay(9), monday.plusDays(1).withHourOfDay(11));
        activity.refreshUi();
        TreeView tree = first(activity.getSupportFragmentManager().findFragmentById(R.id.treeViewFragment).getView(), TreeView.class);
        layout(tree, 600, 0);
        touch(tree, 590, tree.getHeight() - 2, true);
        pick(R.string.ctx_ShowTimeCategory);
        Fragment list = dialog("LIST_DIALOG");
        android.widget.ListView rows = list.getView().findViewById(R.id.m_lvTimeRecords);
        layout(rows, 600, 1000);
        assertEquals(2, rows.getChildCount());
        assertTrue(((TextView) list.getView().findViewById(R.id.m_tvTimerecord_list_hdtsum)).getText().toString().endsWith("3h 0m"));

        rows.getChildAt(1).performLongClick();
        idle();
        pick(R.string.timereocrd_list_contextmenu_delete);
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dao.findRecordById(gone.getPrimeKey()).getIsDeleted());
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(((TextView) list.getView().findViewById(R.id.m_tvTimerecord_list_hdtsum)).getText().toString().endsWith("1h 0m"));
        Calendar c = calendar();
        assertNull(c.getGroupAt(column(c, 1), c.hourHeight * 10f));

        layout(rows, 600, 1000);
        rows.getChildAt(0).performClick();
        TimeRecordPopup p = popup();
        p.timeControl.description.setText("from the list");
        commit(p);
        assertEquals("from the list", dao.findRecordById(keep.getPrimeKey()).getDescription());
        assertEquals("from the list", ((TextView) rows.getChildAt(0).findViewById(R.id.tvDesc)).getText().toString());
        assertEquals(1, rows.getAdapter().getCount());
    }
}

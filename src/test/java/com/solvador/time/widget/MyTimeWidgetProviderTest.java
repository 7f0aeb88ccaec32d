/*
 * Drives MyTimeWidgetProvider under Robolectric: a widget is created from R.layout.widget through
 * ShadowAppWidgetManager, its views are clicked or update broadcasts are sent, and the main looper
 * is idled. After that, the test checks the rendered views, the recording record id in
 * AppPreferences, notifications, started services and activities, and scheduled alarms. Joda's
 * clock is fixed before each test and moved only by later(), so elapsed-time text and record start
 * and end times are exact. Categories are saved through the application's own DAO, the one the
 * widget shows them from. The provider's static widgetState is cleared first.
 */
package com.solvador.time.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.Pause;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.service.LocationTrackerService;
import com.solvador.time.util.AppPreferences;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget: its clicks, alarm and the system's updates, through the manifest's provider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTimeWidgetProviderTest {
    Application app;
    TimeDataDao dao;
    ShadowAppWidgetManager widgets;
    /**
     * The widget id returned by createWidget, which every view lookup uses.
     */
    int id;
    /**
     * Millis of the fixed clock. later() adds to it, and the tests compare record start and end
     * against new LocalDateTime(now).
     */
    long now = new LocalDateTime(2026, 3, 2, 9, 0).toDateTime().getMillis();

    @Before
    public void setUp() {
        // the provider keeps its state in a static field, built from the first app it meets
        MyTimeWidgetProvider.widgetState = null;
        app = RuntimeEnvironment.getApplication();
        dao = ((TimeApplication) app).getDatabaseHelper();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Fixing the clock makes the provider's current time match now. tearDown puts the system
        // clock back so later tests see real time.
        DateTimeUtils.setCurrentMillisFixed(now);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    Hdt category(String title) {
        Hdt h = new Hdt();
        h.setTitle(title);
        h.setParent(0L);
        return dao.saveHdt(h);
    }

    void addWidget() {
        // createWidget builds the widget from the layout and calls the provider's onUpdate, so the
        // first rendering is already in place.
        id = widgets.createWidget(MyTimeWidgetProvider.class, R.layout.widget);
    }

    View view(int viewId) {
        // getViewFor gives the view built from the RemoteViews the provider last pushed for this
        // id, so every lookup sees the newest rendering.
        return widgets.getViewFor(id).findViewById(viewId);
    }

    String text(int viewId) {
        return ((TextView) view(viewId)).getText().toString();
    }

    int image(int viewId) {
        // Returns the drawable's source resource id, which the tests compare with R.drawable
        // constants.
        return shadowOf(((ImageView) view(viewId)).getDrawable()).getCreatedFromResId();
    }

    void click(int viewId) {
        view(viewId).performClick();
        // Idling runs whatever the click posted to the main looper, such as the broadcast it
        // fires, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(Intent i) {
        app.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void later(int seconds) {
        // Moves the field and Joda's clock together. The long literal keeps seconds times 1000 in
        // long arithmetic.
        DateTimeUtils.setCurrentMillisFixed(now += seconds * 1000L);
    }

    void gps(boolean on) {
        // Writes the allowed location providers: "gps" when on, and nothing when off.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, on ? "gps" : "");
    }

    TimeRecord recording() {
        long recordId = AppPreferences.getRecordingTimeRecordId(app);
        // A value of -1 in preferences means nothing is recording.
        return recordId == -1 ? null : dao.findRecordById(recordId);
    }

    @Test
    public void startStopButtonRecordsTheWidgetsCategory() {
        Hdt work = category("Work");
        AppPreferences.setDefaultWidgetHdt(app, work.getPrimeKey());
        addWidget();
        assertEquals("Work", text(R.id.tvCategory));
        assertEquals(R.drawable.start, image(R.id.ibt_StartStop));
        // The clock text reads 00:00 while nothing is running.
        assertEquals("00:00", text(R.id.tv_widget_digitalclock));
        assertNotNull(((ImageView) view(R.id.iv_tower)).getDrawable());

        click(R.id.ibt_StartStop);
        TimeRecord r = recording();
        assertEquals(work.getPrimeKey(), r.getHdtId());
        assertEquals(new LocalDateTime(now), r.getStart());
        // The running record is stored flagged as deleted and loses the flag only when it is
        // stopped, as asserted further down.
        assertTrue(r.getIsDeleted());
        assertEquals(R.drawable.stop, image(R.id.ibt_StartStop));
        // Back and forward are disabled while recording; forward becomes enabled again after the
        // stop.
        assertFalse(view(R.id.m_ibtBack).isEnabled());
        assertFalse(view(R.id.m_ibtForward).isEnabled());
        // no GPS wanted: the running notification instead of a tracker
        assertNotNull(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(778899001));
        assertNull(shadowOf(app).getNextStartedService());

        // 95 minutes later, the update broadcast renders the elapsed time as hours and minutes,
        // 01:35.
        later(95 * 60);
        send(new Intent("com.solvador.time.widget.MY_WIDGET_UPDATE"));
        assertEquals("01:35", text(R.id.tv_widget_digitalclock));
        assertEquals("Work", text(R.id.tvCategory));

        click(R.id.ibt_StartStop);
        // Stopping clears the recording id, ends the record at the current clock and resets the
        // clock text.
        assertNull(recording());
        r = dao.findRecordById(r.getPrimeKey());
        assertFalse(r.getIsDeleted());
        assertEquals(new LocalDateTime(now), r.getEnd());
        assertEquals(R.drawable.start, image(R.id.ibt_StartStop));
        assertEquals("00:00", text(R.id.tv_widget_digitalclock));
        assertTrue(view(R.id.m_ibtForward).isEnabled());
        assertNull(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(778899001));
        // neither split nor unassigned: the app is not opened
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void previousAndNextPickTheCategory() {
        // The categories are saved in the order B, A, C, but stepping follows titles: forward from
        // A gives B, and back returns to A. Each step is stored as the default widget category.
        Hdt b = category("B"), a = category("A");
        category("C");
        AppPreferences.setDefaultWidgetHdt(app, a.getPrimeKey());
        addWidget();
        click(R.id.m_ibtForward);
        assertEquals("B", text(R.id.tvCategory));
        assertEquals(b.getPrimeKey(), AppPreferences.getDefaultWidgetHdt(app));
        click(R.id.m_ibtBack);
        assertEquals("A", text(R.id.tvCategory));
        assertEquals(a.getPrimeKey(), AppPreferences.getDefaultWidgetHdt(app));
    }

    @Test
    public void categoriesWrapAndAMissingDefaultFallsBackToUnassigned() {
        // Worked example: once Unassigned is made, the cycle by title is A, B, Unassigned. Forward
        // from Unassigned wraps to A, back gives Unassigned, and back again wraps to B.
        Hdt a = category("A"), b = category("B");
        // unset default: "Unassigned" is made and kept; by title it comes after "B"
        addWidget();
        assertEquals("Unassigned", text(R.id.tvCategory));
        Long unassigned = AppPreferences.getDefaultWidgetHdt(app);
        assertEquals("Unassigned", dao.findHdtById(unassigned).getTitle());
        click(R.id.m_ibtForward);
        assertEquals("A", text(R.id.tvCategory));
        click(R.id.m_ibtBack);
        assertEquals("Unassigned", text(R.id.tvCategory));
        click(R.id.m_ibtBack);
        assertEquals("B", text(R.id.tvCategory));
        // a deleted default
        b.setIsDeleted(true);
        dao.saveHdt(b);
        // After the default B is flagged deleted, the update falls back to the same Unassigned row
        // with its unchanged key, rather than making another one.
        send(new Intent("com.solvador.time.widget.MY_WIDGET_UPDATE"));
        assertEquals("Unassigned", text(R.id.tvCategory));
        assertEquals(unassigned, AppPreferences.getDefaultWidgetHdt(app));
    }

    @Test
    public void gpsToggleWarnsWhenGpsIsOffAndTracksWhenOn() {
        addWidget();
        assertEquals(R.drawable.bt_checkbox_unchecked, image(R.id.cb_track_way));
        // Clicking the checkbox turns on way tracking for widget starts.
        click(R.id.cb_track_way);
        assertTrue(AppPreferences.isWidgetWithWay(app));
        assertEquals(R.drawable.bt_checkbox_checked, image(R.id.cb_track_way));

        gps(false);
        click(R.id.ibt_StartStop);
        // With GPS off, a start records nothing and shows the warning; the next update hides the
        // warning again.
        assertNull(recording());
        assertEquals(View.VISIBLE, view(R.id.tv_widget_warning).getVisibility());
        send(new Intent("com.solvador.time.widget.MY_WIDGET_UPDATE"));
        assertEquals(View.GONE, view(R.id.tv_widget_warning).getVisibility());

        gps(true);
        // With GPS on, the start records and launches LocationTrackerService for that record.
        click(R.id.ibt_StartStop);
        TimeRecord r = recording();
        Intent tracker = shadowOf(app).getNextStartedService();
        assertEquals(LocationTrackerService.class.getName(), tracker.getComponent().getClassName());
        // the tracking profile "0" becomes "1" for widget starts
        assertEquals("1", tracker.getStringExtra("profile"));
        // The cast boxes the extra, so both arguments are Long.
        assertEquals(r.getPrimeKey(), (Long) tracker.getLongExtra("TIME_ID", 0));
        assertFalse(view(R.id.cb_track_way).isEnabled());
        assertEquals(R.drawable.bt_checkbox_unchecked_disabled, image(R.id.cb_track_way));
    }

    @Test
    public void widgetOpensTheAppAndRefreshesEveryMinuteWhileEnabled() {
        addWidget();
        ComponentName provider = new ComponentName(app, MyTimeWidgetProvider.class);
        // The explicit component delivers the broadcast to the provider declared in the manifest.
        // Enabling schedules a repeating alarm every 60000 ms.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60000, alarm.getIntervalMs());

        click(R.id.ibt_StartStop);
        later(180);
        // Firing the alarm sends its intent. After idling, the clock text shows the 180 seconds
        // since the start as 00:03.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:03", text(R.id.tv_widget_digitalclock));

        // Clicking the tower image opens the calendar activity with the OPEN_ACTIVITY action.
        click(R.id.iv_tower);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.solvador.time.widget.OPEN_ACTIVITY", open.getAction());
        assertEquals(MultiDayCalendarActivity.class.getName(), open.getComponent().getClassName());

        // Disabling cancels the alarm, so nothing is scheduled afterwards.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aStopThatNeedsACategoryOrASplitOpensTheAppOnTheRecord() {
        // This is set through the commons AppPreferences, a different class from the imported one,
        // before the calendar activity is built.
        com.dravavik.commons.util.AppPreferences.setCalendarTheme(app, "0");
        // unassigned: the app opens the record's editor
        addWidget();
        // No default is set, so the widget records on Unassigned; stopping ten minutes later opens
        // the app on that record.
        click(R.id.ibt_StartStop);
        TimeRecord r = recording();
        later(600);
        click(R.id.ibt_StartStop);
        MultiDayCalendarActivity calendar = openStarted(r);
        assertTrue(calendar.getSupportFragmentManager().findFragmentByTag("CREATE_FROM_STOPWATCH_DIALOG") != null
                || calendar.getSupportFragmentManager().findFragmentByTag("CREATE_FROM_STOPWATCH_withWay_DIALOG") != null);

        // a record across its category's pause: the app offers the split
        Hdt work = category("Work");
        Pause lunch = new Pause();
        lunch.setHdtId(work.getPrimeKey());
        // Worked example: the pause runs from 720 to 750 minutes, 12:00 to 12:30. The clock now
        // reads 09:10, so after five hours the record runs to 14:10 and spans the pause.
        lunch.setStart(12 * 60L);
        lunch.setEnd(12 * 60 + 30L);
        dao.savePause(lunch);
        AppPreferences.setDefaultWidgetHdt(app, work.getPrimeKey());
        // The update makes the widget show the new default before the start click.
        send(new Intent("com.solvador.time.widget.MY_WIDGET_UPDATE"));
        click(R.id.ibt_StartStop);
        r = recording();
        later(5 * 3600);
        click(R.id.ibt_StartStop);
        calendar = openStarted(r);
        assertNotNull(calendar.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment"));
    }

    /**
     * Checks the started intent's action and timeId extra, then builds the activity from that same
     * intent. Pending fragment transactions are run and the looper is idled, so dialogs shown at
     * startup can be found by tag.
     */
    MultiDayCalendarActivity openStarted(TimeRecord r) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("WIDGET_SPEZIAL_CREATED", started.getAction());
        assertEquals(r.getPrimeKey(), (Long) started.getLongExtra("timeId", 0));
        MultiDayCalendarActivity calendar = Robolectric.buildActivity(MultiDayCalendarActivity.class, started).setup().get();
        calendar.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return calendar;
    }
}

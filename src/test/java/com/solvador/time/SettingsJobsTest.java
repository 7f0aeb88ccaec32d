/*
 * Checks the settings and theme plumbing reached from the calendar, and holds shared helpers that
 * other test classes import statically: calendar builds a calendar with theme "0", menu opens its
 * popup menu and clicks an item by caption, and find searches a view tree by text. The tests
 * change preferences on the settings screen, then check what the preference readers return and how
 * the rebuilt calendar looks. Others apply every theme key, walk the dialog that asks again for
 * refused permissions, and open help.
 */
package com.solvador.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.dravavik.commons.dialog.CalendarPagerAdapter;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.DistanceFormatter;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.theme.BlueTheme;
import com.dravavik.commons.theme.BlueThemeDark;
import com.dravavik.commons.theme.GreenTheme;
import com.dravavik.commons.theme.GreenThemeDark;
import com.dravavik.commons.theme.LilaTheme;
import com.dravavik.commons.theme.LilaThemeDark;
import com.dravavik.commons.theme.RedTheme;
import com.dravavik.commons.theme.RedThemeDark;
import com.dravavik.commons.theme.WhiteTheme;
import com.dravavik.commons.theme.WhiteThemeDark;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, colour theme, permissions, help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores theme "0" first so that every calendar starts from the same theme; setup takes the
     * activity through create, start and resume.
     */
    static MultiDayCalendarActivity calendar() {
        AppPreferences.setCalendarTheme(app(), "0");
        return Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
    }

    /** Opens the calendar's menu popup and clicks the item with this caption. */
    static void menu(Activity calendar, int caption) {
        calendar.findViewById(R.id.ibtExtendedMenu).performClick();
        // The popup opened by the menu button is the latest popup window the shadow application
        // recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = find(popup.getContentView(), calendar.getString(caption));
        // The matched text view may not be clickable itself, so parents are climbed until one has
        // a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, with the root checked before its children in index order. Returns the first
     * TextView whose text equals text character for character, since contentEquals compares any
     * CharSequence, styled text included, and returns null when nothing matches.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsFromTheMenuChangeWhatTheCodeReadsAndBackReopensTheCalendar() throws Exception {
        MultiDayCalendarActivity calendar = calendar();
        // Before the change, the calendar shows its stopwatch dialog.
        assertNotNull(calendar.getSupportFragmentManager().findFragmentByTag("STOPWATCH_DIALOG"));
        menu(calendar, R.string.cal_submenu_settings);
        // Opening settings finishes the calendar.
        assertTrue(calendar.isFinishing());
        PreferenceActivity settings = (PreferenceActivity) AppHost.follow(calendar);
        assertEquals(SettingsActivity.class, settings.getClass());

        ((CheckBoxPreference) settings.findPreference("sundayweekstart")).setChecked(true);
        ((ListPreference) settings.findPreference("CALENDAR_DAY_CONFIG_Changed")).setValue("7");
        ((CheckBoxPreference) settings.findPreference("autostartstop")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("showcalendarinfullscreen")).setChecked(true);
        ((ListPreference) settings.findPreference("HOUR_PIXELS")).setValue("125");
        ((CheckBoxPreference) settings.findPreference("autopositioning")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("bluetoothtriggerlocation")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("wifihtriggerlocation")).setChecked(true);
        ((ListPreference) settings.findPreference("CALENDAR_ROUND_CONFIG")).setValue("15");
        ((CheckBoxPreference) settings.findPreference("ADD_SUBCATEGORY_TIMERECORDS")).setChecked(false);
        ((ListPreference) settings.findPreference("MAP_TYPE")).setValue("2");
        ((EditTextPreference) settings.findPreference("SYNC_URL")).setText("http://localhost:9999/");
        ((ListPreference) settings.findPreference("ACTIVE_UNIT")).setValue("0");

        // Back from settings finishes it and starts the calendar again, which reads the new
        // values.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        calendar = (MultiDayCalendarActivity) AppHost.follow(settings);
        assertEquals(MultiDayCalendarActivity.class, calendar.getClass());
        // the calendar now starts its weeks on Sunday, shows no stopwatch, fills the screen
        ViewPager pager = calendar.findViewById(R.id.weekPager);
        CalendarPagerAdapter adapter = (CalendarPagerAdapter) pager.getAdapter();
        // CALENDAR_DAY_CONFIG "7" gives a 7-day view. Joda numbers the days of the week from
        // Monday as 1, so 7 means the current page starts on Sunday.
        assertEquals(7, adapter.getViewModeDays());
        assertEquals(7, adapter.getDateForPosition(pager.getCurrentItem()).getDayOfWeek());
        assertNull(calendar.getSupportFragmentManager().findFragmentByTag("STOPWATCH_DIALOG"));
        // Full screen shows as FLAG_FULLSCREEN on the window.
        assertTrue((calendar.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // HOUR_PIXELS 125 reads back as HourHeight.Large.
        assertEquals(AppPreferences.HourHeight.Large, AppPreferences.getHourHeight(calendar));
        Context c = calendar;
        assertFalse(com.solvador.time.util.AppPreferences.isAutoPositioning(c));
        assertFalse(com.solvador.time.util.AppPreferences.isBluetoothTriggerLocation(c));
        assertTrue(com.solvador.time.util.AppPreferences.isWifiTriggerLocation(c));
        assertEquals(15, com.solvador.time.util.AppPreferences.getCalendarRoundConfig(c));
        assertFalse(com.solvador.time.util.AppPreferences.isAddSubcategoryTimeRecords(c));
        assertEquals(2, AppPreferences.getMapType(c));
        // "x" is the default argument; the stored URL comes back instead.
        assertEquals("http://localhost:9999/", AppPreferences.getSyncUrl(c, "x"));
        // ACTIVE_UNIT "0" reads back as kilometres.
        assertEquals(DistanceFormatter.DistanceUnit.Km, AppPreferences.getActiveUnit(c));
    }

    @Test
    public void themeChosenInSettingsColoursCalendarStatusBarAndDialogs() throws Exception {
        MultiDayCalendarActivity calendar = calendar();
        menu(calendar, R.string.cal_submenu_settings);
        PreferenceActivity settings = (PreferenceActivity) AppHost.follow(calendar);
        settings.getListView(); // the preference screen is bound
        android.preference.Preference colours = settings.findPreference("colorPref");
        // Runs the click listener directly rather than clicking the row.
        colours.getOnPreferenceClickListener().onPreferenceClick(colours);
        Activity setup = AppHost.follow(settings);
        assertEquals(FreeColorSetupActivity.class, setup.getClass());
        assertNotNull(find(setup.getWindow().getDecorView(), setup.getString(R.string.app_name)));
        // Picking RedThemeDark stores "2Dark" and finishes the setup screen without starting
        // another activity.
        find(setup.getWindow().getDecorView(), "RedThemeDark").performClick();
        assertTrue(setup.isFinishing());
        assertEquals("2Dark", AppPreferences.getCalendarTheme(setup));
        assertNull(shadowOf(setup).getNextStartedActivity());

        settings.onBackPressed();
        calendar = (MultiDayCalendarActivity) AppHost.follow(settings);
        // After the rebuild, both the status bar and the resolved colorPrimary are the red colour,
        // and the stopwatch background uses red5.
        int red = calendar.getResources().getColor(com.dravavik.commons.R.color.red);
        assertEquals(red, calendar.getWindow().getStatusBarColor());
        android.util.TypedValue value = new android.util.TypedValue();
        calendar.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
        assertEquals(red, value.data);
        android.support.v4.app.DialogFragment stopwatch = (android.support.v4.app.DialogFragment)
                calendar.getSupportFragmentManager().findFragmentByTag("STOPWATCH_DIALOG");
        assertEquals(calendar.getResources().getColor(com.dravavik.commons.R.color.red5), ((android.graphics.drawable.ColorDrawable)
                stopwatch.getView().findViewById(R.id.ll_digitalclock_background).getBackground()).getColor());
    }

    @Test
    public void eachThemeKeyAppliesItsThemeClassAndStyle() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Keys and classes pair up by index: digits 0 to 4 are blue, white, red, lila and green,
        // and the "Dark" suffix picks the dark variant.
        String[] keys = {"0", "1", "2", "3", "4", "0Dark", "1Dark", "2Dark", "3Dark", "4Dark"};
        Class<?>[] types = {BlueTheme.class, WhiteTheme.class, RedTheme.class, LilaTheme.class, GreenTheme.class,
                BlueThemeDark.class, WhiteThemeDark.class, RedThemeDark.class, LilaThemeDark.class, GreenThemeDark.class};
        for (int i = 0; i < keys.length; i++) {
            AppPreferences.setCalendarTheme(activity, keys[i]);
            AppTheme.applyTheme(activity);
            assertEquals(keys[i], types[i], AppTheme.getCurrent(activity).getClass());
            android.util.TypedValue value = new android.util.TypedValue();
            activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
            // colorPrimary resolves to each theme's primary colour, and each style defines the
            // collapse attribute.
            assertEquals(keys[i], activity.getResources().getColor(AppTheme.current.getPrimaryColor()), value.data);
            assertTrue(activity.getTheme().resolveAttribute(com.dravavik.commons.R.attr.collapse, value, true));
        }
        // "5" has no theme behind it, so getThemeSet returns null.
        AppPreferences.setCalendarTheme(activity, "5");
        assertNull(AppPreferences.getThemeSet(activity));
    }

    @Test
    public void refusedPermissionIsAskedAgainFromTheDialog() throws Exception {
        MultiDayCalendarActivity calendar = calendar();
        ShadowActivity.PermissionsRequest first = shadowOf(calendar).getLastRequestedPermission();
        // The calendar asks for four permissions under request code 665.
        assertEquals(665, first.requestCode);
        assertEquals(4, first.requestedPermissions.length);
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so the third permission is refused.
        // That opens the NotAllPermissions dialog, whose OK button sends a new request under the
        // same code.
        calendar.onRequestPermissionsResult(665, first.requestedPermissions, new int[] {0, 0, -1, 0});
        calendar.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                calendar.getSupportFragmentManager().findFragmentByTag("NotAllPermissions");
        View root = dialog.getView();
        assertNotNull(find(root, calendar.getString(R.string.not_all_permissions_granted)));
        find(root, calendar.getString(R.string.bt_Ok)).performClick();
        ShadowActivity.PermissionsRequest second = shadowOf(calendar).getLastRequestedPermission();
        assertNotSame(first, second);
        assertEquals(665, second.requestCode);

        // refused for good ("don't ask again"): Cancel closes the dialog without asking again
        calendar.onRequestPermissionsResult(665, second.requestedPermissions, new int[] {0, 0, -1, 0});
        shadowOf(Looper.getMainLooper()).idle();
        find(calendar.getSupportFragmentManager().findFragmentByTag("NotAllPermissions").getView(),
                calendar.getString(R.string.dialog_cancel)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, shadowOf(calendar).getLastRequestedPermission());
        assertNull(calendar.getSupportFragmentManager().findFragmentByTag("NotAllPermissions"));
    }

    @Test
    public void helpFromTheMenuShowsTitleAndOpensTheHelpDocument() throws Exception {
        MultiDayCalendarActivity calendar = calendar();
        menu(calendar, R.string.cal_submenu_help);
        // Peeked, not taken, so that AppHost.follow can still open it; help is started for a
        // result with request code 222.
        ShadowActivity.IntentForResult started = shadowOf(calendar).peekNextStartedActivityForResult();
        assertEquals(222, started.requestCode);
        Activity help = AppHost.follow(calendar);
        assertEquals(TripTrackerHelpActivity.class, help.getClass());
        assertEquals(help.getString(R.string.app_name), help.getTitle().toString());
        // The help screen shows the PDF address as text; clicking it sends an ACTION_VIEW intent
        // with that address, whose scheme starts with http.
        find(help.getWindow().getDecorView(), help.getString(R.string.help_pdfUrl)).performClick();
        android.content.Intent view = shadowOf(help).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertEquals(help.getString(R.string.help_pdfUrl), view.getDataString());
        assertTrue(view.getData().getScheme().startsWith("http"));
    }
}

package com.solvador.time.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dravavik.commons.dialog.ItemListDialog;
import com.dravavik.commons.treeview.TreeNode;
import com.dravavik.commons.treeview.TreeView;
import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.util.AppPreferences;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 26-31, 34, 35: categories from the calendar drawer's tree. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {
    MultiDayCalendarActivity act;
    TimeDataDao db;
    TreeView tree;

    @Before
    public void openCalendar() {
        com.dravavik.commons.util.AppPreferences.setCalendarTheme(RuntimeEnvironment.getApplication(), "0");
        act = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
        idle();
        db = ((TimeApplication) act.getApplication()).getDatabaseHelper();
        tree = act.findViewById(R.id.tvMain);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Fragment> T shown(String tag) {
        act.getSupportFragmentManager().executePendingTransactions();
        idle();
        @SuppressWarnings("unchecked") T f = (T) act.getSupportFragmentManager().findFragmentByTag(tag);
        return f;
    }

    void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Picks a menu entry as a finger would: down and up on the item's row. */
    void pick(int titleRes) {
        ItemListDialog menu = shown("a");
        ViewGroup items = (ViewGroup) menu.getView();
        String title = act.getString(titleRes);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i);
            if (title.equals(item.getText().toString())) {
                item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @SuppressWarnings("unchecked")
    List<TreeNode> roots() throws Exception {
        Field f = TreeView.class.getDeclaredField("rootNodes");
        f.setAccessible(true);
        return (List<TreeNode>) f.get(tree);
    }

    TreeNode node(String title) throws Exception {
        List<TreeNode> open = new ArrayList<>(roots());
        for (int i = 0; i < open.size(); i++) {
            if (title.equals(open.get(i).getText())) return open.get(i);
            open.addAll(open.get(i).getChildren());
        }
        return null;
    }

    /** Touches the tree at a node (a press sets the point the tree's click and long-click read). */
    void touch(TreeNode n, boolean onIcon) {
        float x = onIcon ? n.getIconBounds().centerX() : n.getBounds().centerX();
        float y = onIcon ? n.getIconBounds().centerY() : n.getBounds().centerY();
        long t = SystemClock.uptimeMillis();
        tree.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tree.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, x, y, 0));
    }

    void longPress(String title) throws Exception {
        touch(node(title), false);
        tree.performLongClick();
        idle();
    }

    /** Types digits into a number field through the numeric input dialog its touch opens. */
    void number(View root, int field, String digits) {
        View f = root.findViewById(field);
        f.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        View pad = ((Fragment) shown("NumericInputDialogFragment")).getView();
        for (int k = 0; k < 4; k++) click(pad, R.id.anti_theft_t9_key_backspace);
        for (char c : digits.toCharArray()) {
            click(pad, KEYS[c - '0']);
        }
        click(pad, R.id.btOk);
    }

    static final int[] KEYS = {R.id.anti_theft_t9_key_0, R.id.anti_theft_t9_key_1, R.id.anti_theft_t9_key_2,
            R.id.anti_theft_t9_key_3, R.id.anti_theft_t9_key_4, R.id.anti_theft_t9_key_5, R.id.anti_theft_t9_key_6,
            R.id.anti_theft_t9_key_7, R.id.anti_theft_t9_key_8, R.id.anti_theft_t9_key_9};

    /** Fills the category dialog shown under tag and commits it. */
    CategoryDialogFragment save(String tag, String title, String maxHours, Boolean isDefault) {
        CategoryDialogFragment d = shown(tag);
        View v = d.getView();
        if (title != null) d.titleInput.setText(title);
        if (maxHours != null) number(v, R.id.m_etCategoryMaxHours, maxHours);
        if (isDefault != null) ((android.widget.CheckBox) v.findViewById(R.id.m_cbDefaultHdt)).setChecked(isDefault);
        click(v, R.id.m_btCommit_hdt);
        return d;
    }

    @Test
    public void job26_createTopLevelCategoryFromFooterAndTreeMenu() throws Exception {
        shadowOf(act.getApplication()).clearBroadcastIntents();
        click(act.getWindow().getDecorView(), R.id.ibtHdtCreateJob);
        CategoryDialogFragment d = shown("HDT_DIALOG");
        View v = d.getView();
        ((android.widget.EditText) v.findViewById(R.id.m_etHierarchicalDataDescription)).setText("desk");
        number(v, R.id.m_etHierarchicalDataHourlyRate, "40");
        ((yuku.ambilwarna.AmbilWarnaView) v.findViewById(R.id.cpColorPicker)).setColor(0xff2040c0);
        save("HDT_DIALOG", "Work", "8", true);
        Hdt work = db.findHdtByName("Work");
        assertEquals("desk", work.getDescription());
        assertEquals(40f, work.getHourlyRate(), 0);
        assertEquals(8f, work.getMaxHours(), 0);
        assertEquals(0xff2040c0, (int) work.getColor());
        assertNotNull(work.getDarkerColor());
        assertEquals(work.getPrimeKey(), AppPreferences.getDefaultHdt(act));
        assertNull(shown("HDT_DIALOG"));
        assertEquals(0xff2040c0, (int) node("Work").getBackgroundColor());
        assertEquals("com.solvador.time.widget.MY_WIDGET_UPDATE",
                shadowOf(act.getApplication()).getBroadcastIntents().get(0).getAction());

        // the tree's background menu: an empty title gets the default; a second top-level limit is no conflict
        touch(node("Work"), false);
        tree.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, tree.getHeight() - 1, 0));
        tree.performLongClick();
        idle();
        pick(R.string.ctx_new_category);
        save("HDT_DIALOG", "", "9", null);
        assertNotNull(node(act.getString(R.string.Category_empty_description)));
        assertEquals(2, db.findAllHdts().size());
    }


    @Test
    public void job26_createCategoryFromRecordEditorStopwatchAndPicker() throws Exception {
        // the record editor and the stopwatch offer a new category when there is none
        com.solvador.time.fragments.timerecord.LocationTimeRecordPopup.newInstanceForRange(
                new org.joda.time.LocalDateTime(2026, 3, 2, 9, 0), new org.joda.time.LocalDateTime(2026, 3, 2, 10, 0))
                .show(act.getSupportFragmentManager(), "CREATE_FROM_STOPWATCH_DIALOG");
        click(((Fragment) shown("CREATE_FROM_STOPWATCH_DIALOG")).getView(), R.id.m_btCommit);
        save("7890", "Desk", null, null);
        assertNotNull(node("Desk"));

        StopwatchFragment.newInstance().show(act.getSupportFragmentManager(), "STOPWATCH_DIALOG");
        AppPreferences.setTrackingProfile(act, "1");
        db.deleteTimeWaysOf(db.findHdtByName("Desk").getPrimeKey());
        click(((Fragment) shown("STOPWATCH_DIALOG")).getView(), R.id.ibt_StartStop);
        save("7890", "Run", null, null);
        Hdt run = db.findHdtByName("Run");
        assertEquals(run.getPrimeKey(), db.findRecordById(com.solvador.time.util.AppPreferences.getRecordingTimeRecordId(act)).getHdtId());
        assertNotNull(node("Run"));

        ChooseHdtDialogFragment.newInstance().show(act.getSupportFragmentManager(), "1234");
        click(((Fragment) shown("1234")).getView(), R.id.m_btNew);
        save("7890", "Picked", null, null);
        assertNotNull(db.findHdtByName("Picked"));
        assertNotNull(node("Picked"));
    }

    Hdt hdt(String title, Long parent, Float maxHours) {
        Hdt h = new Hdt();
        h.setTitle(title);
        h.setParent(parent);
        h.setMaxHours(maxHours);
        h = db.saveHdt(h);
        act.refreshUi();
        idle();
        return h;
    }

    @Test
    public void job27_createSubcategoryFromTheNodeMenu() throws Exception {
        Hdt work = hdt("Work", 0L, 8f);
        longPress("Work");
        pick(R.string.ctx_CreateCategory);
        save("NEW_SUB_HDT_DIALOG", "Sub", "5", null);
        Hdt sub = db.findHdtByName("Sub");
        assertEquals(work.getPrimeKey(), sub.getParent());
        assertEquals("Sub", node("Work").getChildren().get(0).getText());
    }

    @Test
    public void job28and29_editCategorySetAndClearDefault() throws Exception {
        Hdt work = hdt("Work", 0L, 8f);
        Hdt sub = hdt("Sub", work.getPrimeKey(), 5f);
        touch(node("Sub"), false);
        tree.performClick();
        idle();
        // re-saving with the same limit must not conflict with itself (S7)
        save("EDIT_TIMERECORD_FOR_HDT", "Sub 2", null, true);
        Hdt edited = db.findHdtById(sub.getPrimeKey());
        assertEquals("Sub 2", edited.getTitle());
        assertEquals(5f, edited.getMaxHours(), 0);
        assertEquals(1L, (long) edited._version);
        assertEquals(sub.getPrimeKey(), AppPreferences.getDefaultHdt(act));
        assertNotNull(node("Sub 2"));

        longPress("Sub 2");
        pick(R.string.ctx_EditCategory);
        save("EDIT_TIMERECORD_FOR_HDT", null, null, false);
        assertEquals(-1L, (long) AppPreferences.getDefaultHdt(act));
    }

    @Test
    public void maxHoursAreCheckedAgainstTheParentChainOnly() throws Exception {
        Hdt work = hdt("Work", 0L, 8f);
        Hdt sub = hdt("Sub", work.getPrimeKey(), 5f);
        hdt("Other", 0L, 2f);
        longPress("Sub");
        pick(R.string.ctx_CreateCategory);
        CategoryDialogFragment d = save("NEW_SUB_HDT_DIALOG", "Deep", "6", null);
        // the grandparent allows 8, but the parent only 5: not saved, the dialog stays open
        assertNull(db.findHdtByName("Deep"));
        assertTrue(d.isAdded());
        com.dravavik.commons.dialog.YesNoDialogFragment warn = shown("YesNoDialogFragment");
        String message = ((TextView) warn.getView().findViewById(R.id.tvMessage)).getText().toString();
        assertTrue(message, message.contains("Sub") && message.contains("5"));
        warn.dismiss();
        d.titleInput.setText("Deep");
        number(d.getView(), R.id.m_etCategoryMaxHours, "4");
        click(d.getView(), R.id.m_btCommit_hdt);
        assertEquals(sub.getPrimeKey(), db.findHdtByName("Deep").getParent());
        // without the subcategory sum no limit is checked
        AppPreferences.setAddSubcategoryTimeRecords(false, act);
        longPress("Sub");
        pick(R.string.ctx_CreateCategory);
        save("NEW_SUB_HDT_DIALOG", "Wide", "50", null);
        assertNotNull(db.findHdtByName("Wide"));
    }

    /** Opens the device list from the category dialog's devices tab and picks the row with this guid. */
    void linkDevice(CategoryDialogFragment d, String guid) {
        click(d.getView(), R.id.m_ibtCombined);
        NetworkListDialogFragment list = shown("DeviceListDialogFragment");
        act.sendBroadcast(new android.content.Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        for (int id : new int[] {R.id.lvBluetooth, R.id.lvWifi}) {
            android.widget.ListView lv = list.getView().findViewById(id);
            for (int pos = 0; pos < lv.getAdapter().getCount(); pos++) {
                View row = lv.getAdapter().getView(pos, null, lv);
                if (guid.equals(((com.solvador.time.entities.DeviceInfo) row.getTag()).getGuid())) {
                    lv.performItemClick(row, pos, pos);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no device " + guid);
    }

    @Test
    public void job30_linkWifiOrBluetoothDeviceAndReassignAfterConfirming() throws Exception {
        android.bluetooth.BluetoothDevice car = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(car).setName("Car");
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.singleton(car));
        shadowOf((android.net.wifi.WifiManager) act.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE))
                .setScanResults(java.util.Collections.singletonList(
                        org.robolectric.shadows.ShadowScanResult.newInstance("Office", "aa:bb:cc:dd:ee:ff", "", -50, 2412)));
        Hdt work = hdt("Work", 0L, null);
        Hdt home = hdt("Home", 0L, null);
        longPress("Work");
        pick(R.string.ctx_EditCategory);
        linkDevice(shown("EDIT_TIMERECORD_FOR_HDT"), "aa:bb:cc:dd:ee:ff");
        save("EDIT_TIMERECORD_FOR_HDT", null, null, null);
        com.solvador.time.entities.DeviceInfo office = db.findDeviceInfoByName("aa:bb:cc:dd:ee:ff");
        assertEquals(work.getPrimeKey(), office.getCategoryId());
        assertEquals("Office", office.getName());

        longPress("Home");
        pick(R.string.ctx_EditCategory);
        linkDevice(shown("EDIT_TIMERECORD_FOR_HDT"), "00:11:22:33:44:55");
        save("EDIT_TIMERECORD_FOR_HDT", null, null, null);
        assertEquals(home.getPrimeKey(), db.findDeviceInfoByName("00:11:22:33:44:55").getCategoryId());

        // the office network goes to Home only after the user confirms
        touch(node("Home"), false);
        tree.performClick();
        idle();
        linkDevice(shown("EDIT_TIMERECORD_FOR_HDT"), "aa:bb:cc:dd:ee:ff");
        save("EDIT_TIMERECORD_FOR_HDT", null, null, null);
        assertEquals(work.getPrimeKey(), db.findDeviceInfoByName("aa:bb:cc:dd:ee:ff").getCategoryId());
        click(((Fragment) shown("YesNoDialogFragment")).getView(), R.id.btOk);
        assertEquals(home.getPrimeKey(), db.findDeviceInfoByName("aa:bb:cc:dd:ee:ff").getCategoryId());
        assertEquals(1, db.findDeviceInfosByRecordId(home.getPrimeKey()).size());
        assertTrue(db.findDeviceInfosByRecordId(work.getPrimeKey()).isEmpty());
        assertNull(shown("EDIT_TIMERECORD_FOR_HDT"));
    }

    com.solvador.time.entities.TimeRecord record(Hdt h, org.joda.time.LocalDateTime start, int hours) {
        com.solvador.time.entities.TimeRecord r = new com.solvador.time.entities.TimeRecord();
        r.setHdtId(h.getPrimeKey());
        r.setStart(start);
        r.setEnd(start.plusHours(hours));
        return db.saveTimeRecord(r);
    }

    com.solvador.time.entities.TimeRecord record(Hdt h) {
        return record(h, new org.joda.time.LocalDateTime(2026, 3, 2, 9, 0), 2);
    }

    @Test
    public void job31_deleteCategoryWithSubcategoriesAndRecords() throws Exception {
        Hdt work = hdt("Work", 0L, null);
        Hdt sub = hdt("Sub", work.getPrimeKey(), null);
        Hdt deep = hdt("Deep", sub.getPrimeKey(), null);
        Hdt home = hdt("Home", 0L, null);
        record(work);
        record(deep);
        record(home);
        // the default is a leaf (S8)
        AppPreferences.setDefaultHdt(act, deep.getPrimeKey());
        longPress("Work");
        pick(R.string.ctx_DeleteCategory);
        click(((Fragment) shown("YesNoDialogFragment")).getView(), R.id.btOk);
        for (Hdt h : new Hdt[] {work, sub, deep}) {
            Hdt gone = db.findHdtById(h.getPrimeKey());
            assertTrue(gone._isDeleted);
            assertEquals(1L, (long) gone._version);
        }
        assertEquals(1, db.findAllRecords().size());
        assertEquals(home.getPrimeKey(), db.findAllRecords().get(0).getHdtId());
        for (com.solvador.time.entities.TimeRecord r : db.listAllRecords()) {
            // records are soft-deleted and marked for sync too
            assertEquals(r.getHdtId().equals(home.getPrimeKey()) ? 0L : 1L, (long) r._version);
        }
        assertEquals(3, db.listAllRecords().size());
        assertEquals(-1L, (long) AppPreferences.getDefaultHdt(act));
        assertNull(node("Work"));
        assertNull(node("Deep"));
        assertNotNull(node("Home"));
    }

    @Test
    public void job34_startAndStopTheTimerFromTheNodeMenu() throws Exception {
        Hdt work = hdt("Work", 0L, null);
        Hdt home = hdt("Home", 0L, null);
        longPress("Work");
        pick(R.string.ctx_StartStopwatch);
        com.solvador.time.entities.TimeRecord running = db.findRecordById(com.solvador.time.util.AppPreferences.getRecordingTimeRecordId(act));
        assertEquals(work.getPrimeKey(), running.getHdtId());

        // starting another category stops this one first
        longPress("Home");
        pick(R.string.ctx_StartStopwatch);
        com.solvador.time.entities.TimeRecord stopped = db.findRecordById(running.getPrimeKey());
        assertFalse(stopped._isDeleted);
        com.solvador.time.entities.TimeRecord next = db.findRecordById(com.solvador.time.util.AppPreferences.getRecordingTimeRecordId(act));
        assertEquals(home.getPrimeKey(), next.getHdtId());
        assertEquals(stopped.getEnd().plusSeconds(1), next.getStart());

        longPress("Home");
        pick(R.string.ctx_StopStopwatch);
        assertEquals(-1L, com.solvador.time.util.AppPreferences.getRecordingTimeRecordId(act));
        assertFalse(db.findRecordById(next.getPrimeKey())._isDeleted);
        assertEquals(2, db.findAllRecords().size());
    }

    @Test
    public void job35_collapseAndExpandABranch() throws Exception {
        Hdt work = hdt("Work", 0L, null);
        hdt("Sub", work.getPrimeKey(), null);
        TreeNode sub = node("Sub");
        float x = sub.getBounds().centerX(), y = sub.getBounds().centerY();
        assertEquals("Sub", tree.findNodeAt(x, y).getText());
        touch(node("Work"), true);
        assertTrue(tree.collapsedIds.contains(work.getPrimeKey()));
        assertNull(tree.findNodeAt(x, y));
        act.refreshUi();
        idle();
        assertNull(tree.findNodeAt(x, y));
        touch(node("Work"), true);
        assertEquals("Sub", tree.findNodeAt(x, y).getText());
    }

    String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void job32_categoryInfoMonthTotalsAndTargetAgainstActual() throws Exception {
        Hdt work = hdt("Work", 0L, 4f);
        Hdt sub = hdt("Sub", work.getPrimeKey(), null);
        org.joda.time.LocalDateTime mid = new org.joda.time.LocalDateTime().withDayOfMonth(15).withMillisOfDay(0).plusHours(9);
        record(work, mid, 2);
        record(sub, mid.plusDays(1), 1);
        record(work, mid.minusMonths(1), 3);
        longPress("Work");
        pick(R.string.ctx_hdtinfo);
        Fragment info = shown("INFO_DIALOG");
        assertEquals("3h 0m", text(info, R.id.tv_monthlysum));
        assertEquals("6h 0m", text(info, R.id.tv_sum));
        assertEquals("4h 0m", text(info, R.id.tv_soll));
        assertEquals("-2h 0m", text(info, R.id.tv_diff));
        assertEquals(android.graphics.Color.RED, ((TextView) info.getView().findViewById(R.id.tv_sum)).getCurrentTextColor());
        click(info.getView(), R.id.m_ibtBack);
        assertEquals("3h 0m", text(info, R.id.tv_monthlysum));
        assertTrue(text(info, R.id.tv_currentmonth).endsWith(" " + mid.minusMonths(1).getYear()));
        click(info.getView(), R.id.m_ibtForward);
        click(info.getView(), R.id.m_ibtForward);
        assertEquals("0m", text(info, R.id.tv_monthlysum));
    }

    /** Sets the pause dialog under tag NEW_PAUSE to start-end (hours, minutes) and commits it. */
    PauseEditDialog pause(int sh, int sm, int eh, int em) {
        PauseEditDialog d = shown("NEW_PAUSE");
        d.startPicker.setCurrentHour(sh);
        d.startPicker.setCurrentMinute(sm);
        d.endPicker.setCurrentHour(eh);
        d.endPicker.setCurrentMinute(em);
        click(d.getView(), R.id.m_bt_Commit);
        return d;
    }

    List<String> pauses(Fragment list) {
        android.widget.ListView lv = list.getView().findViewById(R.id.m_lvPauses);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            rows.add(((TextView) row.findViewById(R.id.tvPauseStart)).getText() + "-" + ((TextView) row.findViewById(R.id.tvPauseEnd)).getText());
        }
        return rows;
    }

    View pauseRow(Fragment list, int pos) {
        android.widget.ListView lv = list.getView().findViewById(R.id.m_lvPauses);
        return lv.getAdapter().getView(pos, null, lv);
    }

    @Test
    public void job33_listAddEditDeleteDailyPauses() throws Exception {
        Hdt work = hdt("Work", 0L, null);
        longPress("Work");
        pick(R.string.ctx_Pause);
        Fragment list = shown("PAUSE_DIALOG");
        click(list.getView(), R.id.m_ibTimerecord_list_createNew);
        pause(12, 0, 12, 30);
        click(list.getView(), R.id.m_ibTimerecord_list_createNew);
        pause(9, 45, 10, 0);
        assertEquals(java.util.Arrays.asList("09:45-10:00", "12:00-12:30"), pauses(list));
        assertEquals(585L, (long) db.findPausesByRecordId(work.getPrimeKey()).get(0).getStart());

        // a tap edits; the pause may keep overlapping its own old range
        pauseRow(list, 1).performClick();
        idle();
        pause(12, 15, 13, 0);
        assertEquals(java.util.Arrays.asList("09:45-10:00", "12:15-13:00"), pauses(list));
        assertEquals(2, db.findPausesByRecordId(work.getPrimeKey()).size());

        // a long press deletes (soft)
        View row = pauseRow(list, 0);
        row.performLongClick();
        idle();
        pick(R.string.timereocrd_list_contextmenu_delete);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(java.util.Arrays.asList("12:15-13:00"), pauses(list));
        assertEquals(1, db.findPausesByRecordId(work.getPrimeKey()).size());
    }

    @Test
    public void pausesMustStartBeforeTheyEndAndNotOverlap() throws Exception {
        Hdt work = hdt("Work", 0L, null);
        Hdt home = hdt("Home", 0L, null);
        longPress("Work");
        pick(R.string.ctx_Pause);
        Fragment list = shown("PAUSE_DIALOG");
        click(list.getView(), R.id.m_ibTimerecord_list_createNew);
        pause(12, 0, 13, 0);
        int[][] refused = {{13, 0, 12, 0}, {12, 30, 12, 30}, {11, 0, 14, 0}, {12, 15, 12, 45}, {11, 0, 12, 0}, {12, 59, 14, 0}};
        click(list.getView(), R.id.m_ibTimerecord_list_createNew);
        for (int[] r : refused) {
            // the dialog stays open with an alert; ends touching count as overlapping
            assertTrue(pause(r[0], r[1], r[2], r[3]).isAdded());
            assertEquals(1, db.findPausesByRecordId(work.getPrimeKey()).size());
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        }
        pause(13, 1, 14, 0);
        assertEquals(2, db.findPausesByRecordId(work.getPrimeKey()).size());
        // another category's pauses do not count
        PauseEditDialog.newInstanceForHdt(home.getPrimeKey()).show(act.getSupportFragmentManager(), "NEW_PAUSE");
        pause(12, 0, 13, 0);
        assertEquals(1, db.findPausesByRecordId(home.getPrimeKey()).size());
    }
}

/*
 * Drives the calendar activity's category tree through the inherited TreeJobs helpers, then checks
 * the database, the app preferences and the redrawn tree. Categories are created from the footer,
 * the tree's menus, the record editor, the stopwatch and the category picker. The tests also cover
 * editing and the default category, and the max-hours limit along the parent chain. Further tests
 * link Wi-Fi and Bluetooth devices, delete a branch, start and stop the timer from a node, and
 * collapse a branch.
 */
package com.solvador.time.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.dravavik.commons.dialog.ItemListDialog;
import com.dravavik.commons.dialog.YesNoDialogFragment;
import com.dravavik.commons.treeview.TreeNode;
import com.solvador.time.R;
import com.solvador.time.entities.DeviceInfo;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.fragments.timerecord.LocationTimeRecordPopup;
import com.solvador.time.util.AppPreferences;
import java.util.Collections;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import yuku.ambilwarna.AmbilWarnaView;

/** Categories from the calendar drawer's tree; the max-hours rule. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest extends TreeJobs {

    @Test
    public void createTopLevelCategoryFromFooterAndTreeMenu() throws Exception {
        // Cleared first so that the widget update sent by this save is the first broadcast
        // recorded.
        shadowOf(act.getApplication()).clearBroadcastIntents();
        click(act.getWindow().getDecorView(), R.id.ibtHdtCreateJob);
        CategoryDialogFragment d = shown("HDT_DIALOG");
        View v = d.getView();
        ((EditText) v.findViewById(R.id.m_etHierarchicalDataDescription)).setText("desk");
        number(v, R.id.m_etHierarchicalDataHourlyRate, "40");
        ((AmbilWarnaView) v.findViewById(R.id.cpColorPicker)).setColor(0xff2040c0);
        save("HDT_DIALOG", "Work", "8", true);
        Hdt work = db.findHdtByName("Work");
        assertEquals("desk", work.getDescription());
        assertEquals(40f, work.getHourlyRate(), 0);
        assertEquals(8f, work.getMaxHours(), 0);
        assertEquals(0xff2040c0, (int) work.getColor());
        // The darker colour is derived on save, so only its presence is checked.
        assertNotNull(work.getDarkerColor());
        assertEquals(work.getPrimeKey(), AppPreferences.getDefaultHdt(act));
        assertNull(shown("HDT_DIALOG"));
        assertEquals(0xff2040c0, (int) node("Work").getBackgroundColor());
        assertEquals("com.solvador.time.widget.MY_WIDGET_UPDATE",
                shadowOf(act.getApplication()).getBroadcastIntents().get(0).getAction());

        // the tree's background menu, after a node menu was left unused: an empty title gets the default,
        // and a second top-level limit is no conflict
        longPress("Work");
        ((ItemListDialog) shown("a")).dismiss();
        // A touch-down on the tree's bottom pixel row followed by a long click opens the tree's
        // background menu rather than a node's.
        tree.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, tree.getHeight() - 1, 0));
        tree.performLongClick();
        idle();
        pick(R.string.ctx_new_category);
        save("HDT_DIALOG", "", "9", null);
        // An empty title is saved under the string resource for an empty category name.
        assertNotNull(node(act.getString(R.string.Category_empty_description)));
        // Both top-level categories carry a limit (8 and 9), and both are saved.
        assertEquals(2, db.findAllHdts().size());
    }


    @Test
    public void createCategoryFromRecordEditorStopwatchAndPicker() throws Exception {
        // the record editor and the stopwatch offer a new category when there is none
        assertTrue(db.isDatabaseEmpty());
        // With no category at all, committing the record editor leads to the new-category dialog
        // that the next save fills in.
        LocationTimeRecordPopup.newInstanceForRange(
                new LocalDateTime(2026, 3, 2, 9, 0), new LocalDateTime(2026, 3, 2, 10, 0))
                .show(act.getSupportFragmentManager(), "CREATE_FROM_STOPWATCH_DIALOG");
        click(((Fragment) shown("CREATE_FROM_STOPWATCH_DIALOG")).getView(), R.id.m_btCommit);
        save("7890", "Desk", null, null);
        assertNotNull(node("Desk"));
        assertFalse(db.isDatabaseEmpty());

        StopwatchFragment.newInstance().show(act.getSupportFragmentManager(), "STOPWATCH_DIALOG");
        AppPreferences.setTrackingProfile(act, "1");
        // Deleting Desk leaves no category again, so the stopwatch's start button must ask for one
        // before it can record.
        db.deleteHdt(db.findHdtByName("Desk").getPrimeKey());
        click(((Fragment) shown("STOPWATCH_DIALOG")).getView(), R.id.ibt_StartStop);
        save("7890", "Run", null, null);
        Hdt run = db.findHdtByName("Run");
        // The record the stopwatch started belongs to the category just created.
        assertEquals(run.getPrimeKey(), db.findRecordById(AppPreferences.getRecordingTimeRecordId(act)).getHdtId());
        assertNotNull(node("Run"));

        ChooseHdtDialogFragment.newInstance().show(act.getSupportFragmentManager(), "1234");
        // The picker's New button leads to the same category dialog.
        click(((Fragment) shown("1234")).getView(), R.id.m_btNew);
        save("7890", "Picked", null, null);
        assertNotNull(db.findHdtByName("Picked"));
        assertNotNull(node("Picked"));
    }

    @Test
    public void createSubcategoryFromTheNodeMenu() throws Exception {
        Hdt work = hdt("Work", 0L, 8f);
        longPress("Work");
        pick(R.string.ctx_CreateCategory);
        save("NEW_SUB_HDT_DIALOG", "Sub", "5", null);
        Hdt sub = db.findHdtByName("Sub");
        assertEquals(work.getPrimeKey(), sub.getParent());
        // The new node is drawn as Work's first child.
        assertEquals("Sub", node("Work").getChildren().get(0).getText());
    }

    @Test
    public void editCategorySetAndClearDefault() throws Exception {
        Hdt work = hdt("Work", 0L, 8f);
        Hdt sub = hdt("Sub", work.getPrimeKey(), 5f);
        // Tapping the node and then clicking the tree opens the edit dialog.
        touch(node("Sub"), false);
        tree.performClick();
        idle();
        // re-saving with the same limit must not conflict with itself
        save("EDIT_TIMERECORD_FOR_HDT", "Sub 2", null, true);
        Hdt edited = db.findHdtById(sub.getPrimeKey());
        assertEquals("Sub 2", edited.getTitle());
        assertEquals(5f, edited.getMaxHours(), 0);
        // One saved edit brings the sync version to 1.
        assertEquals(1L, (long) edited._version);
        assertEquals(sub.getPrimeKey(), AppPreferences.getDefaultHdt(act));
        assertNotNull(node("Sub 2"));

        longPress("Sub 2");
        pick(R.string.ctx_EditCategory);
        // Saving again with the default switch off clears the default to -1.
        save("EDIT_TIMERECORD_FOR_HDT", null, null, false);
        assertEquals(-1L, (long) AppPreferences.getDefaultHdt(act));
    }

    @Test
    public void maxHoursAreCheckedAgainstTheParentChainOnly() throws Exception {
        Hdt work = hdt("Work", 0L, 8f);
        Hdt sub = hdt("Sub", work.getPrimeKey(), 5f);
        // A top-level category with a lower limit, which must not affect checks under Work.
        hdt("Other", 0L, 2f);
        longPress("Sub");
        pick(R.string.ctx_CreateCategory);
        CategoryDialogFragment d = save("NEW_SUB_HDT_DIALOG", "Deep", "6", null);
        // the grandparent allows 8, but the parent only 5: not saved, the dialog stays open
        assertNull(db.findHdtByName("Deep"));
        assertTrue(d.isAdded());
        YesNoDialogFragment warn = shown("YesNoDialogFragment");
        String message = ((TextView) warn.getView().findViewById(R.id.tvMessage)).getText().toString();
        // The warning names the parent whose limit was exceeded, and that limit.
        assertTrue(message, message.contains("Sub") && message.contains("5"));
        warn.dismiss();
        // The title is entered again before the retry with 4 hours, which fits under Sub's 5.
        d.titleInput.setText("Deep");
        number(d.getView(), R.id.m_etCategoryMaxHours, "4");
        click(d.getView(), R.id.m_btCommit_hdt);
        assertEquals(sub.getPrimeKey(), db.findHdtByName("Deep").getParent());
        // without the subcategory sum no limit is checked
        AppPreferences.setAddSubcategoryTimeRecords(false, act);
        longPress("Sub");
        pick(R.string.ctx_CreateCategory);
        // 50 hours would exceed every limit on the chain, yet it is accepted with the setting off.
        save("NEW_SUB_HDT_DIALOG", "Wide", "50", null);
        assertNotNull(db.findHdtByName("Wide"));
    }

    /** Opens the device list from the category dialog's devices tab and picks the row with this guid. */
    void linkDevice(CategoryDialogFragment d, String guid) {
        click(d.getView(), R.id.m_ibtCombined);
        NetworkListDialogFragment list = shown("DeviceListDialogFragment");
        // The scan broadcast makes the list take in the Wi-Fi scan results set on the shadow
        // WifiManager.
        act.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        // Bluetooth rows are searched before Wi-Fi rows; each row is built from the adapter and
        // matched by the guid of the DeviceInfo in its tag.
        for (int id : new int[] {R.id.lvBluetooth, R.id.lvWifi}) {
            ListView lv = list.getView().findViewById(id);
            for (int pos = 0; pos < lv.getAdapter().getCount(); pos++) {
                View row = lv.getAdapter().getView(pos, null, lv);
                if (guid.equals(((DeviceInfo) row.getTag()).getGuid())) {
                    lv.performItemClick(row, pos, pos);
                    idle();
                    return;
                }
            }
        }
        // Reached only when no row in either list has the guid.
        throw new AssertionError("no device " + guid);
    }

    @Test
    public void linkWifiOrBluetoothDeviceAndReassignAfterConfirming() throws Exception {
        // One bonded Bluetooth device and one Wi-Fi scan result give the device lists a row each
        // to pick.
        BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(car).setName("Car");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(car));
        shadowOf((WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(
                        ShadowScanResult.newInstance("Office", "aa:bb:cc:dd:ee:ff", "", -50, 2412)));
        Hdt work = hdt("Work", 0L, null);
        Hdt home = hdt("Home", 0L, null);
        longPress("Work");
        pick(R.string.ctx_EditCategory);
        linkDevice(shown("EDIT_TIMERECORD_FOR_HDT"), "aa:bb:cc:dd:ee:ff");
        save("EDIT_TIMERECORD_FOR_HDT", null, null, null);
        DeviceInfo office = db.findDeviceInfoByGuid("aa:bb:cc:dd:ee:ff");
        assertEquals(work.getPrimeKey(), office.getCategoryId());
        // The link is stored as a DeviceInfo keyed by the network's BSSID and named after its
        // SSID.
        assertEquals("Office", office.getName());

        longPress("Home");
        pick(R.string.ctx_EditCategory);
        linkDevice(shown("EDIT_TIMERECORD_FOR_HDT"), "00:11:22:33:44:55");
        save("EDIT_TIMERECORD_FOR_HDT", null, null, null);
        assertEquals(home.getPrimeKey(), db.findDeviceInfoByGuid("00:11:22:33:44:55").getCategoryId());

        // the office network goes to Home only after the user confirms
        touch(node("Home"), false);
        tree.performClick();
        idle();
        linkDevice(shown("EDIT_TIMERECORD_FOR_HDT"), "aa:bb:cc:dd:ee:ff");
        save("EDIT_TIMERECORD_FOR_HDT", null, null, null);
        assertEquals(work.getPrimeKey(), db.findDeviceInfoByGuid("aa:bb:cc:dd:ee:ff").getCategoryId());
        // Confirming moves the link: Home ends with one device record and Work with none, and the
        // edit dialog is closed.
        click(((Fragment) shown("YesNoDialogFragment")).getView(), R.id.btOk);
        assertEquals(home.getPrimeKey(), db.findDeviceInfoByGuid("aa:bb:cc:dd:ee:ff").getCategoryId());
        assertEquals(1, db.findDeviceInfosByHdtId(home.getPrimeKey()).size());
        assertTrue(db.findDeviceInfosByHdtId(work.getPrimeKey()).isEmpty());
        assertNull(shown("EDIT_TIMERECORD_FOR_HDT"));
    }

    @Test
    public void deleteCategoryWithSubcategoriesAndRecords() throws Exception {
        Hdt work = hdt("Work", 0L, null);
        Hdt sub = hdt("Sub", work.getPrimeKey(), null);
        Hdt deep = hdt("Deep", sub.getPrimeKey(), null);
        Hdt home = hdt("Home", 0L, null);
        // Records on the top category, the deepest one and an unrelated one, to see which are
        // removed.
        record(work);
        record(deep);
        record(home);
        // the default is a leaf
        AppPreferences.setDefaultHdt(act, deep.getPrimeKey());
        longPress("Work");
        pick(R.string.ctx_DeleteCategory);
        // Deleting Work takes Sub and Deep with it; each is only flagged as deleted, with its
        // version raised to 1 for sync.
        click(((Fragment) shown("YesNoDialogFragment")).getView(), R.id.btOk);
        for (Hdt h : new Hdt[] {work, sub, deep}) {
            Hdt gone = db.findHdtById(h.getPrimeKey());
            assertTrue(gone._isDeleted);
            assertEquals(1L, (long) gone._version);
        }
        // findAllRecords leaves soft-deleted records out, while listAllRecords below still returns
        // all three.
        assertEquals(1, db.findAllRecords().size());
        assertEquals(home.getPrimeKey(), db.findAllRecords().get(0).getHdtId());
        for (TimeRecord r : db.listAllRecords()) {
            // records are soft-deleted and marked for sync too
            assertEquals(r.getHdtId().equals(home.getPrimeKey()) ? 0L : 1L, (long) r._version);
        }
        assertEquals(3, db.listAllRecords().size());
        // The default pointed into the deleted branch, so it is reset to -1.
        assertEquals(-1L, (long) AppPreferences.getDefaultHdt(act));
        assertNull(node("Work"));
        assertNull(node("Deep"));
        assertNotNull(node("Home"));
    }

    @Test
    public void startAndStopTheTimerFromTheNodeMenu() throws Exception {
        Hdt work = hdt("Work", 0L, null);
        Hdt home = hdt("Home", 0L, null);
        longPress("Work");
        pick(R.string.ctx_StartStopwatch);
        // The id of the record being recorded is kept in the preferences.
        TimeRecord running = db.findRecordById(AppPreferences.getRecordingTimeRecordId(act));
        assertEquals(work.getPrimeKey(), running.getHdtId());

        // starting another category stops this one first
        longPress("Home");
        pick(R.string.ctx_StartStopwatch);
        TimeRecord stopped = db.findRecordById(running.getPrimeKey());
        assertFalse(stopped._isDeleted);
        TimeRecord next = db.findRecordById(AppPreferences.getRecordingTimeRecordId(act));
        assertEquals(home.getPrimeKey(), next.getHdtId());
        // The next record starts one second after the stopped one ends, so the two never overlap.
        assertEquals(stopped.getEnd().plusSeconds(1), next.getStart());

        longPress("Home");
        pick(R.string.ctx_StopStopwatch);
        // -1 in the preferences means nothing is recording.
        assertEquals(-1L, AppPreferences.getRecordingTimeRecordId(act));
        assertFalse(db.findRecordById(next.getPrimeKey())._isDeleted);
        // Both records remain: stopping ends a record without deleting it.
        assertEquals(2, db.findAllRecords().size());
    }

    @Test
    public void collapseAndExpandABranch() throws Exception {
        Hdt work = hdt("Work", 0L, null);
        hdt("Sub", work.getPrimeKey(), null);
        TreeNode sub = node("Sub");
        // The centre of Sub's node, used as a probe for whether the node is drawn there.
        float x = sub.getBounds().centerX(), y = sub.getBounds().centerY();
        assertEquals("Sub", tree.findNodeAt(x, y).getText());
        touch(node("Work"), true);
        // The collapse is kept as Work's id in the tree's collapsed set, which outlasts a UI
        // refresh and reopening the calendar.
        assertTrue(tree.collapsedIds.contains(work.getPrimeKey()));
        assertNull(tree.findNodeAt(x, y));
        act.refreshUi();
        idle();
        assertNull(tree.findNodeAt(x, y));
        openCalendar(); // the app opened again
        assertNull(tree.findNodeAt(x, y));
        // Touching Work again expands it, and Sub is found at the same point.
        touch(node("Work"), true);
        assertEquals("Sub", tree.findNodeAt(x, y).getText());
    }

}

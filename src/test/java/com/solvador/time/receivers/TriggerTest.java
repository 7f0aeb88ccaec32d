/*
 * Sends the system's Wi-Fi network-state and Bluetooth ACL broadcasts through the application and
 * checks the result: which category's record is the one recording, when it ends or is dropped,
 * which services start or stop, and which app broadcasts go out. Joda's clock is frozen in setUp
 * and moved only by later(), so a record's start and end can be compared exactly with now. Each
 * send idles the main looper so the receivers have run before the checks, and broadcasts() clears
 * what it reads, so each check sees only intents sent since the last one.
 */
package com.solvador.time.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;
import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.DeviceInfo;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.fragments.StopwatchFragment;
import com.solvador.time.service.LocationTrackerService;
import com.solvador.time.service.WayMetadataService;
import com.solvador.time.util.AppPreferences;
import java.util.ArrayList;
import java.util.List;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Wi-Fi and Bluetooth triggers: the system's broadcasts, sent to the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class TriggerTest {
    static final String BSSID = "00:11:22:33:44:55";
    Application app;
    TimeDataDao dao;
    /**
     * Frozen clock in milliseconds; later() adds to it, so now is always the time the code under
     * test sees.
     */
    long now = new LocalDateTime(2026, 3, 2, 9, 0).toDateTime().getMillis();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dao = ((TimeApplication) app).getDatabaseHelper();
        DateTimeUtils.setCurrentMillisFixed(now);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        // isRunning is static and one test sets it, so it is reset here to keep it from leaking
        // into the next test in the process.
        LocationTrackerService.isRunning = false;
    }

    Hdt category(String title) {
        Hdt h = new Hdt();
        h.setTitle(title);
        h.setParent(0L);
        return dao.saveHdt(h);
    }

    void device(String guid, Hdt h, int type) {
        DeviceInfo d = new DeviceInfo(guid, guid);
        d.setCategoryId(h.getPrimeKey());
        d.setDeviceType(type);
        dao.saveDeviceInfo(d);
    }

    void later(int seconds) {
        // Seconds are widened with 1000L before multiplying; later(3600) moves the clock on by one
        // hour.
        DateTimeUtils.setCurrentMillisFixed(now += seconds * 1000L);
    }

    void wifi(NetworkInfo.DetailedState state) {
        Intent i = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The NetworkInfo is of type Wi-Fi and reports connected only for CONNECTED, so a
        // DISCONNECTED broadcast carries isConnected false.
        i.putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
        send(i);
    }

    void bt(String action, String address) {
        send(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance(address)));
    }

    void send(Intent i) {
        app.sendBroadcast(i);
        // Robolectric delivers the broadcast through the main looper, so idling here runs the
        // receivers before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    TimeRecord recording() {
        long id = AppPreferences.getRecordingTimeRecordId(app);
        // A stored id of -1 means no record is recording, which gives null.
        return id == -1 ? null : dao.findRecordById(id);
    }

    List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        // Clearing after reading leaves later calls only the intents sent after this one.
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }

    @Test
    public void joiningKnownWifiRecordsWithGpsUntilItIsLeft() {
        Hdt office = category("Office");
        device(BSSID, office, DeviceInfo.DeviceType.Wifi.getCode());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(BSSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Turns on the Wi-Fi trigger's location tracking under the preference key as it stands.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wifihtriggerlocation", true).commit();
        // Network and GPS are listed as allowed providers, so GPS counts as on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network,gps");

        wifi(NetworkInfo.DetailedState.CONNECTED);
        TimeRecord r = recording();
        assertEquals(office.getPrimeKey(), r.getHdtId());
        // The running record is stored with its deleted flag set; the flag is cleared when the
        // record ends, as the check after the disconnect shows.
        assertTrue(r.getIsDeleted());
        assertEquals(new LocalDateTime(now), r.getStart());
        assertEquals(BSSID, AppPreferences.getLastWifi(app));
        Intent tracker = shadowOf(app).getNextStartedService();
        assertEquals(LocationTrackerService.class.getName(), tracker.getComponent().getClassName());
        assertEquals("1", tracker.getStringExtra("profile"));
        assertEquals(r.getPrimeKey(), (Long) tracker.getLongExtra("TIME_ID", 0));
        assertTrue(broadcasts().containsAll(List.of("com.solvador.time.receivers.ACTION_STARTED",
                "com.solvador.time.widget.MY_WIDGET_UPDATE")));

        // Set by hand, as a started tracker would, so the disconnect below finds it running;
        // tearDown resets it.
        LocationTrackerService.isRunning = true;
        // One hour on, so the record's end, checked below, must equal the advanced now.
        later(3600);
        wifi(NetworkInfo.DetailedState.DISCONNECTED);
        assertNull(recording());
        r = dao.findRecordById(r.getPrimeKey());
        assertFalse(r.getIsDeleted());
        assertEquals(new LocalDateTime(now), r.getEnd());
        assertEquals(LocationTrackerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // After the tracker is stopped, the way-metadata service is started for the same record
        // key.
        Intent way = shadowOf(app).getNextStartedService();
        assertEquals(WayMetadataService.class.getName(), way.getComponent().getClassName());
        assertEquals(r.getPrimeKey(), (Long) way.getLongExtra("TIME_ID", 0));
        assertTrue(broadcasts().containsAll(List.of("com.solvador.time.receivers.ACTION_STOPED",
                "com.solvador.time.widget.MY_WIDGET_UPDATE")));
    }

    @Test
    public void knownBluetoothDeviceRecordsWhileConnected() {
        Hdt car = category("Car");
        device("AA:BB:CC:DD:EE:FF", car, DeviceInfo.DeviceType.Bt.getCode());
        // the stopwatch the calendar opens on start
        com.dravavik.commons.util.AppPreferences.setCalendarTheme(app, "0");
        MultiDayCalendarActivity calendar = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The stopwatch dialog the calendar shows; its button text follows the recording state and
        // reads Start while nothing records.
        StopwatchFragment stopwatch = (StopwatchFragment) calendar.getSupportFragmentManager().findFragmentByTag("STOPWATCH_DIALOG");
        TextView button = stopwatch.getView().findViewById(R.id.ibt_StartStop);
        assertEquals("Start", button.getText().toString());

        bt(BluetoothDevice.ACTION_ACL_CONNECTED, "AA:BB:CC:DD:EE:FF");
        TimeRecord r = recording();
        assertEquals(car.getPrimeKey(), r.getHdtId());
        // The button turns to Stop right after the broadcast, with no tap on the stopwatch.
        assertEquals("Stop", button.getText().toString());
        // the Bluetooth trigger's location setting is on by default, and so is GPS here
        assertEquals(LocationTrackerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(broadcasts().contains("com.solvador.time.receivers.ACTION_STARTED"));

        later(120);
        bt(BluetoothDevice.ACTION_ACL_DISCONNECTED, "AA:BB:CC:DD:EE:FF");
        assertNull(recording());
        r = dao.findRecordById(r.getPrimeKey());
        assertFalse(r.getIsDeleted());
        assertEquals(new LocalDateTime(now), r.getEnd());
        assertTrue(broadcasts().contains("com.solvador.time.receivers.ACTION_STOPED"));
        assertEquals("Start", button.getText().toString());
    }

    @Test
    public void recordsUnder30sAreDroppedAndOnlyTheLinkedCategoryStops() {
        // The third category is marked deleted only after its device is linked, so the link exists
        // but points at a deleted category.
        Hdt car = category("Car"), bike = category("Bike"), gone = category("Gone");
        device("AA:AA:AA:AA:AA:AA", car, 0);
        device("BB:BB:BB:BB:BB:BB", bike, 0);
        device("CC:CC:CC:CC:CC:CC", gone, 0);
        gone.setIsDeleted(true);
        dao.saveHdt(gone);
        // An empty provider list means GPS is off for the whole test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");

        // 29 s: dropped (soft-deleted); 30 s: kept
        bt(BluetoothDevice.ACTION_ACL_CONNECTED, "AA:AA:AA:AA:AA:AA");
        TimeRecord shortOne = recording();
        // 29 s is one second under the 30 s that keeps a record.
        later(29);
        bt(BluetoothDevice.ACTION_ACL_DISCONNECTED, "AA:AA:AA:AA:AA:AA");
        assertTrue(dao.findRecordById(shortOne.getPrimeKey()).getIsDeleted());
        bt(BluetoothDevice.ACTION_ACL_CONNECTED, "AA:AA:AA:AA:AA:AA");
        TimeRecord r = recording();
        assertNotEquals(shortOne.getPrimeKey(), r.getPrimeKey());
        // Exactly 30 s on, so this record is kept when its device leaves.
        later(30);

        // another linked device, an unknown one, or one of a deleted category neither stops nor starts a record
        bt(BluetoothDevice.ACTION_ACL_CONNECTED, "BB:BB:BB:BB:BB:BB");
        bt(BluetoothDevice.ACTION_ACL_DISCONNECTED, "BB:BB:BB:BB:BB:BB");
        bt(BluetoothDevice.ACTION_ACL_DISCONNECTED, "DD:DD:DD:DD:DD:DD");
        assertEquals(r.getPrimeKey(), recording().getPrimeKey());
        bt(BluetoothDevice.ACTION_ACL_DISCONNECTED, "AA:AA:AA:AA:AA:AA");
        assertFalse(dao.findRecordById(r.getPrimeKey()).getIsDeleted());
        bt(BluetoothDevice.ACTION_ACL_CONNECTED, "CC:CC:CC:CC:CC:CC");
        bt(BluetoothDevice.ACTION_ACL_CONNECTED, "DD:DD:DD:DD:DD:DD");
        assertNull(recording());
        // Two records: the dropped 29 s one, still stored with its deleted flag, and the kept 30 s
        // one. So listAllRecords also returns soft-deleted rows, and neither CC nor DD added a
        // record.
        assertEquals(2, dao.listAllRecords().size());
        // GPS off: no tracker for any of them
        assertNull(shadowOf(app).getNextStartedService());
    }
}

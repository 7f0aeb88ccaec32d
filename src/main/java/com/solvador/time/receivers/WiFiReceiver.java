/*
 * Starts a record when Wi-Fi reports a connected network and stops it on disconnect, matching
 * devices by the access point's BSSID.
 */
package com.solvador.time.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solvador.time.util.AppPreferences;

public class WiFiReceiver extends TimeRecordReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // only wanted these
        if (!intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) return;

        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wm.getConnectionInfo();
            // Whether this record also tracks location follows the Wi-Fi trigger setting.
            startTimeRecord(context, getRepository().findDeviceInfoByGuid(wifi.getBSSID()), AppPreferences.isWifiTriggerLocation(context));

            // keep track of the currently active network.
            AppPreferences.setLastWifi(context, wifi.getBSSID());
        }

        if (info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
            // Stops using the BSSID saved at the last connect rather than the live connection
            // info, so the stop looks up the same device that the start used.
            stopTimeRecord(context, getRepository().findDeviceInfoByGuid(AppPreferences.getLastWifi(context)));
        }
    }
}

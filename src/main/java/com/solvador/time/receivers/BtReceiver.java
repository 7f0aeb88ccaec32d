/*
 * Starts a time record when a Bluetooth device's link connects and stops it when the link drops.
 * The device is looked up by its hardware address, and whether the new record also tracks location
 * follows the Bluetooth trigger setting.
 */
package com.solvador.time.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.solvador.time.entities.DeviceInfo;
import com.solvador.time.util.AppPreferences;

public class BtReceiver extends TimeRecordReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run first: it sets the repository that getRepository returns below.
        super.onReceive(context, intent);

            BluetoothDevice device;
            String action = intent.getAction();
            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            DeviceInfo info = getRepository().findDeviceInfoByGuid(device.getAddress());

            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                startTimeRecord(context, info, AppPreferences.isBluetoothTriggerLocation(context));
            }
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                stopTimeRecord(context, info);
            }
    }
}

/*
 * Lets the user pick a Wi-Fi network or a bonded Bluetooth device as a DeviceInfo and reports the
 * choice to selectionListener. onCreateView fills the Bluetooth list at once from the host's
 * BluetoothDeviceProvider, creates an empty Wi-Fi adapter, and asks the host's ScanController to
 * start scanning. Results arrive through onScanResults, which fills the Wi-Fi rows and hides the
 * progress bar. Both lists share one click listener that takes the row's DeviceInfo from its view
 * tag, notifies the listener and dismisses. The host activity must implement both interfaces, or
 * the casts in onCreateView throw ClassCastException.
 */
package com.solvador.time.fragments;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvador.time.R;
import com.solvador.time.callback.WifiScanCallback;
import com.solvador.time.entities.DeviceInfo;
import com.dravavik.commons.theme.AppTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NetworkListDialogFragment extends BaseDialogFragment implements WifiScanCallback {

    private ListView wifiList;
    private ListView bluetoothList;
    private ProgressBar scanProgress;
    private TextView noWifiText;
    private TextView noBluetoothText;
    private LinearLayout rootLayout;
    private DeviceAdapter wifiAdapter;
    private DeviceAdapter bluetoothAdapter;

    /**
     * Depends on DeviceAdapter.getView having stored the row's DeviceInfo as the view tag; the
     * position argument is ignored. With no listener assigned, the dialog still closes.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            DeviceInfo tag = (DeviceInfo) view.getTag();

            if(selectionListener != null) {
                selectionListener.onDeviceSelected(tag);
            }
            dismiss();
        }
    };

    public interface BluetoothDeviceProvider {
        public Set<BluetoothDevice> getBondedDevices();
    }

    public interface ScanController {
        public void startScanning();
    }

    public interface OnDeviceSelectedListener {
        public void onDeviceSelected(DeviceInfo trigger);
    }

    /**
     * Arguments are attached only when info is non-null. In that case address is stored under
     * "addy" even if it is null.
     */
    public static NetworkListDialogFragment newInstance(String info, String address) {
        NetworkListDialogFragment fragment = new NetworkListDialogFragment();
        if (info != null) {
            Bundle args = new Bundle();
            args.putString("info", info);
            args.putString("addy", address);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The caller assigns this public field after newInstance. It is not kept in the arguments, so
     * a recreated fragment starts with null and a selection then only dismisses the dialog.
     */
    public OnDeviceSelectedListener selectionListener;

    /**
     * Uses views and wifiAdapter created in onCreateView, so it must not run before that method.
     * Each SSID becomes a name and each BSSID a guid; for example, three results give three Wi-Fi
     * rows. An empty list shows the no-Wi-Fi text but still hides the progress bar and shows the
     * list.
     */
    @Override
    public void onScanResults(List<ScanResult> results) {
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        for(ScanResult result : results) {
            DeviceInfo newInfo = new DeviceInfo();
            newInfo.setName(result.SSID);
            newInfo.setGuid(result.BSSID);
            newInfo.setDeviceType(DeviceInfo.DeviceType.Wifi.getCode());

            devices.add(newInfo);
        }

        if(devices.isEmpty()){
            noWifiText.setVisibility(View.VISIBLE);
        } else {
            noWifiText.setVisibility(View.GONE);
        }
        this.wifiAdapter.replaceDevices(devices);
        this.wifiAdapter.notifyDataSetChanged();
        this.scanProgress.setVisibility(View.GONE);
        this.wifiList.setVisibility(View.VISIBLE);

    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater localLayoutInflater = inflater.cloneInContext(getActivity());
        this.rootLayout = ((LinearLayout)localLayoutInflater.inflate(R.layout.trigger_list, null));

        // A host without ScanController fails at this cast. The controller is only used after both
        // adapters and the progress bar exist.
        ScanController scanController = (ScanController) getActivity();


        this.noWifiText = (TextView) this.rootLayout.findViewById(R.id.tvNoWifi);
        this.noBluetoothText = (TextView)rootLayout.findViewById(R.id.tvNoBluetoothDevices);
        this.bluetoothList = (ListView)rootLayout.findViewById(R.id.lvBluetooth);
        this.wifiList = (ListView)rootLayout.findViewById(R.id.lvWifi);

        // Each bonded device becomes a DeviceInfo, with its name, its hardware address as guid,
        // and the Bt type code.
        BluetoothDeviceProvider deviceProvider = (BluetoothDeviceProvider) getActivity();
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        Set<BluetoothDevice> btDevices = deviceProvider.getBondedDevices();
        for(BluetoothDevice info : btDevices) {
            DeviceInfo newInfo = new DeviceInfo();
            newInfo.setName(info.getName());
            newInfo.setGuid(info.getAddress());
            newInfo.setDeviceType(DeviceInfo.DeviceType.Bt.getCode());
            devices.add(newInfo);
        }

        this.bluetoothAdapter = new DeviceAdapter(this.getActivity(), R.layout.device_name, devices);

        this.bluetoothList.setAdapter(this.bluetoothAdapter);
        this.bluetoothList.setOnItemClickListener(itemClickListener);

        if(devices.isEmpty()){
            noBluetoothText.setVisibility(View.VISIBLE);
        } else {
            noBluetoothText.setVisibility(View.GONE);
        }

        // Starts empty and is filled only by onScanResults. It is created before startScanning so
        // that results delivered right away find it.
        this.wifiAdapter = new DeviceAdapter(this.getActivity(), R.layout.device_name,new ArrayList<DeviceInfo>());
        this.wifiList.setAdapter(this.wifiAdapter);
        this.wifiList.setOnItemClickListener(itemClickListener);

        // Looked up before startScanning for the same reason, because onScanResults hides this
        // bar.
        this.scanProgress = (ProgressBar)this.rootLayout.findViewById(R.id.pbScanning);
        scanController.startScanning();

        Button b = (Button) rootLayout.findViewById(R.id.btClose);
        b.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v){
                dismiss();
            }
        });

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Do not open keyboard on startup
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Make Background fully transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Make the Layout "pretty"
        this.rootLayout.setBackgroundDrawable(getResources().getDrawable(AppTheme.getCurrent(getActivity()).getPopupBackground()));

        return rootLayout;
    }

    private class DeviceAdapter extends ArrayAdapter<DeviceInfo> {

        public DeviceAdapter(Context context, int resource, List<DeviceInfo> devices) {
            super(context, resource, devices);
        }

        /**
         * Clears the list and refills it in the given order. onScanResults calls
         * notifyDataSetChanged afterwards.
         */
        public void replaceDevices(List<DeviceInfo> newDevices) {
            this.clear();
            for(DeviceInfo info : newDevices) {
                this.add(info);
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Reuses a recycled row when one is offered. For a non-null item, the tag and both
            // texts are then overwritten for the new position.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.device_name, null);
            }

            DeviceInfo i = getItem(position);
            if (i != null) {
                view.setTag(i);
                TextView title = (TextView) view.findViewById(R.id.tvName);
                TextView address = (TextView) view.findViewById(R.id.tvAdress);

                title.setText(i.getName());
                address.setText(i.getGuid());
            }

            return view;
        }
    }

    @Override
    public String getScreenName() {
        return "CombinedNetworkListDialogFragment";
    }


}

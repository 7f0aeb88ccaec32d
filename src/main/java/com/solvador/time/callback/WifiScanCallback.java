/*
 * Receives the list of Wi-Fi scan results that a scan produced.
 */
package com.solvador.time.callback;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WifiScanCallback {
	void onScanResults(List<ScanResult> scanResults);
}

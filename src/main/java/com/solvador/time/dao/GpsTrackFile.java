/*
 * Stores a record's GPS track as a text file with one comma-separated point per line: latitude,
 * longitude, altitude, speed, time. appendTimeWay adds points one by one, writeTimeWays replaces
 * the whole file, and readTimeWays parses it back into TimeWay objects. Errors are logged, not
 * thrown.
 */
package com.solvador.time.dao;

import com.solvador.time.entities.TimeWay;
import com.solvador.time.sync.model.WayPointModel;
import com.dravavik.commons.util.CrashReporter;
import com.dravavik.commons.util.StorageUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class GpsTrackFile {
	
	File file;
	
	public GpsTrackFile(Long recordId) {
		// The record id becomes the file name, so record 42 maps to 42.gps.
		file = new File(StorageUtils.getExternalDir("myTime/Tracking"), recordId + ".gps");
	}

	public List<TimeWay> readTimeWays() {
		try {
			if (file.exists()) {
				List<TimeWay> timeWays = new ArrayList<TimeWay>();
				BufferedReader br = new BufferedReader(new FileReader(file));
				for (String l = br.readLine(); l != null; l=br.readLine()) {
					String[] parts = l.split(",");		
					try {
						// The TimeWay constructor takes speed before altitude, so columns 3 and 2
						// are passed in that swapped order. A line that fails to parse is reported
						// and skipped.
						timeWays.add(new TimeWay(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Float.parseFloat(parts[3]), Double.parseDouble(parts[2]), Long.parseLong(parts[4])));
					} catch (Exception e) {
						CrashReporter.logException(e);
					}
				}	
				br.close();
				return timeWays;
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
		// null means the file is missing or reading failed; an existing empty file gives an empty
		// list.
		return null;
	}

	public void appendTimeWay(TimeWay timeWay) {
		try {
			// The file is opened in append mode and closed after each point, so every call adds
			// one line.
			FileOutputStream fos = new FileOutputStream(file, true);

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));

			// A missing altitude is written as 0.0, so the line keeps five columns for
			// readTimeWays.
			bw.write(timeWay.getLatitude() + "," + timeWay.getLongitude() + "," + (timeWay.getAltitude() == null ? 0.0 : timeWay.getAltitude()) + "," + timeWay.getSpeed() + "," + timeWay.getTime());
			bw.newLine();
			bw.flush();
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}

	}

	public void writeTimeWays(List<WayPointModel> wayPoints) {
		try {
			// false truncates the file, so the earlier points are replaced rather than extended.
			FileOutputStream fos = new FileOutputStream(file, false);

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));

			for (WayPointModel wayPoint: wayPoints) {
				// The third column is the altitude, which way points from the server lack: 0 as for a fix without one.
				bw.write(wayPoint.latitude + "," + wayPoint.longitude + ",0.0," + wayPoint.speed + "," + wayPoint.time);
				bw.newLine();
			}

			bw.flush();
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Runs as a background service that shows a notification and, for a time record id received in an
 * intent, loads that record's stored track points. It sums the distance between consecutive points
 * and, when the sum is not zero, saves it on a new WayData together with geocoded start and
 * destination addresses. The repository is taken from the application in onCreate, which must run
 * before processIntent uses it. updateTripDistance is static, so it can also be called with any
 * TrackingDao and Context.
 */
package com.solvador.time.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.dao.TrackingDao;
import com.solvador.time.TimeApplication;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.entities.WayData;
import com.solvador.time.util.LocationUtils;
import com.dravavik.commons.service.base.BaseNotificationService;
import com.dravavik.commons.service.base.notification.NotificationSettings;

import java.util.List;

/**
 * Computes distance and addresses of a recorded way
 * 
 */
public class WayMetadataService extends BaseNotificationService {
	
	// APPLICATION REPOSITORY
	private TimeDataDao repository;

	
	/**
	 * Computes the distance and the start and destination addresses of a recorded way and saves them.
	 * 
	 * @param wayData
	 * @param repository
	 */
	public static void updateTripDistance(WayData wayData, TrackingDao repository, Context ctx) {
		// Points are used in the order the DAO returns them; the total, the start and the
		// destination all depend on that order.
		List<TimeWay> way = repository.findTimeWaysByRecordId(wayData.getTimeRecordId());
		Float distance = 0f;
		Location prevLocation = null;
		Location firstLocation = null;
		for (TimeWay timeWay : way) {
			Location loc = new Location("fake");
			if (timeWay.getAltitude() != null) {
				loc.setAltitude(timeWay.getAltitude());
			}
			loc.setLatitude(timeWay.getLatitude());
			loc.setLongitude(timeWay.getLongitude());
			if (prevLocation != null) {
				// Adds the straight-line metres from the previous point, so for points A, B, C the
				// total is AB plus BC, and a single point gives 0.
				distance += loc.distanceTo(prevLocation);
			}
			// the first point stays the start, the last point is the destination
			if (firstLocation == null) {
				firstLocation = loc;
			}
			prevLocation = loc;
		}
		// A zero total skips every save, so no WayData is written for it. That covers an empty
		// track, a single point, or points that all sit at the same place.
		if (!distance.equals(0f)) {
			wayData.setDistance(distance);
			// The distance is stored before the address lookups, so it stays saved even if a
			// lookup then throws.
			repository.saveWayData(wayData);
			if (firstLocation != null) {
				TimeLocation tl = new TimeLocation();
				tl.setLatitude(firstLocation.getLatitude());
				tl.setLongitude(firstLocation.getLongitude());
				wayData.setStartAdress(LocationUtils.getAddressFromLocation(tl, ctx));
			}
			if (prevLocation != null) {
				TimeLocation tl = new TimeLocation();
				tl.setLatitude(prevLocation.getLatitude());
				tl.setLongitude(prevLocation.getLongitude());
				wayData.setDestinationAdress(LocationUtils.getAddressFromLocation(tl, ctx));
			}
			if(firstLocation != null || prevLocation != null) {
				repository.saveWayData(wayData);
			}
		}

	}

	@Override
	protected NotificationSettings buildNotification() {
		return new NotificationSettings(MultiDayCalendarActivity.class, getString(R.string.bussinesstrip_automatic_adress_info), 13, "DEFAULT",
		        R.drawable.ic_notify);
	}

	@Override
	protected void processIntent(Intent intent) {
		if (intent != null) {
			// A missing TIME_ID gives -1, which is passed on to the lookup as the record id.
			Long timeId = intent.getLongExtra("TIME_ID", -1l);
			WayData wayData = new WayData();
			wayData.setTimeRecordId(timeId);
			updateTripDistance(wayData, repository, this);
		}
	}

	@Override
	protected Boolean isRunning() {
		return null;
	}

	@Override
	protected void handleResult(Boolean running) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		repository = ((TimeApplication) getApplication()).getDatabaseHelper();
	}
}

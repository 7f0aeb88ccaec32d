package com.solvador.time.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Location tracking profile: update interval, minimum distance and accuracy.
 * 
 * 
 */
public class LocationProfile {
	/**
	 * Update interval
	 */
	public long timeInterval = 2500;

	/**
	 * Minimum distance
	 */
	public long minDistance = 50;

	/**
	 * Float field, although the constructor takes its value as a long.
	 */
	public float minAccuracy = 35;

	/**
	 * Create a new location profile
	 * 
	 * @param timeInterval
	 * @param minDistance
	 * @param minAccuracy
	 */
	public LocationProfile(final long timeInterval, final long minDistance, final long minAccuracy) {
		this.timeInterval = timeInterval;
		this.minDistance = minDistance;
		this.minAccuracy = minAccuracy;
	}

	/**
	 * Builds a new map on each call, keyed by the profile strings "1" to "5"; every profile uses a
	 * minimum distance of 5.
	 */
	public static Map<String, LocationProfile> createProfiles() {
		Map<String, LocationProfile> map = new HashMap<String, LocationProfile>();
		map.put("1", new LocationProfile(2000, 5L, 25L));
		map.put("2", new LocationProfile(4000, 5L, 20L));
		map.put("3", new LocationProfile(8000, 5L, 20L));
		map.put("5", new LocationProfile(20000, 5L, 35L));
		map.put("4", new LocationProfile(1000, 5L, 20L));
		return map;
	}
}

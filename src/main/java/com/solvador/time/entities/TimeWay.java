/*
 * Holds one persisted waypoint row, linked to a TimeRecord by _timeRecordId, with latitude and
 * longitude and optionally speed, altitude and a time value. The two-argument constructor leaves
 * speed, altitude and time null, while the five-argument one fills them. Neither constructor sets
 * the record id or the key.
 */
package com.solvador.time.entities;

import com.j256.ormlite.field.DatabaseField;

public class TimeWay {
	@DatabaseField
	private Double _altitude;

	@DatabaseField
	private Double _latitude;

	@DatabaseField
	private Double _longitude;

	/**
	 * generatedId makes the database assign this key on insert.
	 */
	@DatabaseField(generatedId = true)
	private Long _primKey;

	@DatabaseField
	private Float _speed;

	@DatabaseField
	private Long _time;

	@DatabaseField
	private Long _timeRecordId;

	/**
	 * ORMLite needs this no-argument constructor to create instances when it reads rows.
	 */
	public TimeWay() {

	}

	public TimeWay(double latitude, double longitude) {
		this._latitude = latitude;
		this._longitude = longitude;
	}

	/**
	 * The primitive parameters are boxed into the Double, Float and Long fields, so none of them
	 * can be null after this constructor.
	 */
	public TimeWay(double latitude, double longitude, float speed,
			double altitude, long time) {
		this._latitude = latitude;
		this._longitude = longitude;
		this._speed = speed;
		this._altitude = altitude;
		this._time = time;
	}

	public Double getAltitude() {
		return _altitude;
	}

	public Double getLatitude() {
		return _latitude;
	}

	public Double getLongitude() {
		return _longitude;
	}

	public Float getSpeed() {
		return _speed;
	}

	public Long getTime() {
		return _time;
	}

	public Long getTimeRecordId() {
		return _timeRecordId;
	}

	public Long get_primeKey() {
		return _primKey;
	}

	public void setAltitude(Double altitude) {
		this._altitude = altitude;
	}

	public void setLatitude(Double latitude) {
		this._latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this._longitude = longitude;
	}

	public void setPrimeKey(Long primeKey) {
		this._primKey = primeKey;
	}

	public void setSpeed(Float speed) {
		this._speed = speed;
	}

	public void setTime(Long time) {
		this._time = time;
	}

	public void setTimeRecordId(Long timeRecordId) {
		this._timeRecordId = timeRecordId;
	}

	/**
	 * Prints only longitude and then latitude, unseparated: "Longitude: 1.5Latitude: 2.5".
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("Longitude: ");
		strBuilder.append(_longitude);
		strBuilder.append("Latitude: ");
		strBuilder.append(_latitude);
		return strBuilder.toString();
	}
}

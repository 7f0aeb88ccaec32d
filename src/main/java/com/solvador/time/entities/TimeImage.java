/*
 * Holds one persisted image row, linked to a TimeRecord by _timeRecordId, together with position
 * and motion values: latitude, longitude, altitude, bearing, speed and a GPS time. The capture
 * time defaults to the moment the object is built and is stored through MyDatePersister. toString
 * and getPositionSummary turn parts of these fields into text, and neither includes speed or GPS
 * time.
 */
package com.solvador.time.entities;

import com.j256.ormlite.field.DatabaseField;
import com.dravavik.commons.db.MyDatePersister;

import org.joda.time.LocalDateTime;

public class TimeImage {
	@DatabaseField
	private Double _altitude;
	@DatabaseField
	private Float _bearing;
	/**
	 * setGpsTime takes a primitive long, so once this value is set it cannot be cleared back to
	 * null through the setter.
	 */
	@DatabaseField
	private Long _gpsTime;
	@DatabaseField
	private String _imageUrl;
	@DatabaseField
	private Double _latitude;

	@DatabaseField
	private Double _longitude;

	/**
	 * generatedId makes the database assign this key on insert; it is null before that.
	 */
	@DatabaseField(generatedId = true)
	private Long _primKey;

	@DatabaseField
	private Long _remoteId;

	@DatabaseField
	private Float _speed;

	/**
	 * Set to the current local time when the object is constructed. When ORMLite loads a row, the
	 * stored value replaces it.
	 */
	@DatabaseField(persisterClass = MyDatePersister.class)
	private LocalDateTime _time = new LocalDateTime();// Zeit ermitteln

	@DatabaseField
	private Long _timeRecordId;

	@DatabaseField
	public Long _version = 0l;
	
	@DatabaseField
	public Long _dataVersionSinceLastSync = 0l;
	
	@DatabaseField
	public Boolean _isDeleted = false;

	public TimeImage() {
	}

	public Double getAltitude() {
		return _altitude;
	}

	public Float getBearing() {
		return _bearing;
	}

	public Long getGpsTime() {
		return _gpsTime;
	}

	public String getImageUrl() {
		return _imageUrl;
	}

	public Double getLatitude() {
		return _latitude;
	}

	public Double getLongitude() {
		return _longitude;
	}

	public Long getRemoteId() {
		return _remoteId;
	}

	public LocalDateTime getTime() {
		return _time;
	}

	public Long getTimeRecordId() {
		return _timeRecordId;
	}

	public Long get_primeKey() {
		return _primKey;
	}

	/**
	 * Like setGpsTime and setSpeed, this takes a primitive. Passing a null Double therefore throws
	 * NullPointerException on unboxing, and the field cannot be reset to null this way.
	 */
	public void setAltitude(double altitude) {
		this._altitude = altitude;
	}

	public void setBearing(Float bearing) {
		this._bearing = bearing;
	}

	public void setGpsTime(long gpsTime) {
		this._gpsTime = gpsTime;
	}

	public void setImageUrl(String imageUrl) {
		this._imageUrl = imageUrl;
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

	public void setRemoteId(Long remoteId) {
		this._remoteId = remoteId;
	}

	public void setSpeed(float speed) {
		this._speed = speed;
	}

	public void setTime(LocalDateTime time) {
		this._time = time;
	}

	public void setTimeRecordId(Long timeRecordId) {
		this._timeRecordId = timeRecordId;
	}

	/**
	 * Parts are joined with no separators: key 3, record 7 and no URL give "Id: 3TimeId: 7Url:
	 * null".
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("Id: ");
		strBuilder.append(_primKey);
		strBuilder.append("TimeId: ");
		strBuilder.append(_timeRecordId);
		strBuilder.append("Url: ");
		strBuilder.append(this.getImageUrl());
		return strBuilder.toString();
	}

	/**
	 * Builds four labelled lines split by newline characters, with no trailing newline. Unset
	 * values print as "null".
	 */
	public String getPositionSummary() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("Latitude: ");
		strBuilder.append(this.getLatitude());
		strBuilder.append("\n");
		strBuilder.append("Longitude: ");
		strBuilder.append(this.getLongitude());
		strBuilder.append("\n");
		strBuilder.append("Altitude: ");
		strBuilder.append(this.getAltitude());
		strBuilder.append("\n");
		strBuilder.append("Bearing: ");
		strBuilder.append(this.getBearing());
		return strBuilder.toString();
	}

}

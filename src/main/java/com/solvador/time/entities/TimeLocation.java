package com.solvador.time.entities;

import com.j256.ormlite.field.DatabaseField;

public class TimeLocation {

	/**
	 * Parses the layout produced by toString. The split on the labels leaves an empty first
	 * element, so a valid string yields exactly 4 parts: "Longitude: 1.5Latitude: 2.5Adress: X"
	 * becomes "", "1.5", "2.5", "X"; an empty address stays "" and the "null" that toString
	 * writes for an unset one becomes null. Any other layout, or an unparsable number, returns null.
	 */
	public static TimeLocation fromString(String str) {
		TimeLocation result = new TimeLocation();

		String[] strArr = str.split("Adress: |Longitude: |Latitude: ", -1);
		if (strArr.length == 4) {
			try {
				result.setLongitude(Double.parseDouble(strArr[1]));
				result.setLatitude(Double.parseDouble(strArr[2]));
				// An address that itself contains one of the label texts changes the part count,
				// and parsing then returns null.
				result.setAddressLine("null".equals(strArr[3]) ? null : strArr[3]);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				result = null;
			}
		} else {
			result = null;
		}
		return result;
	}

	@DatabaseField
	private String _addressLine;

	@DatabaseField
	private Double _latitude;

	@DatabaseField
	private Double _longitude;

	@DatabaseField(generatedId = true)
	private Long _primKey;

	@DatabaseField
	private Long _timeRecordId;

	public TimeLocation() {

	}

	public TimeLocation(double latitude, double longitude) {
		this._latitude = latitude;
		this._longitude = longitude;
	}

	/**
	 * The copy keeps the same primary key and record id, so saving it updates the same row.
	 */
	@Override
	public TimeLocation clone() {
		TimeLocation result = new TimeLocation();
		result.setLatitude(getLatitude());
		result.setLongitude(getLongitude());
		result.setAddressLine(getAddressLine());
		result.setPrimeKey(get_primeKey());
		result.setTimeRecordId(getTimeRecordId());
		return result;
	}

	public String getAddressLine() {
		return _addressLine;
	}

	public Double getLatitude() {
		return _latitude;
	}

	public Double getLongitude() {
		return _longitude;
	}

	public Long getTimeRecordId() {
		return _timeRecordId;
	}

	public Long get_primeKey() {
		return _primKey;
	}

	public void setAddressLine(String addressLine) {
		this._addressLine = addressLine;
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

	public void setTimeRecordId(Long timeRecordId) {
		this._timeRecordId = timeRecordId;
	}

	/**
	 * Keep this label order and spelling in step with fromString.
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("Longitude: ");
		strBuilder.append(_longitude);
		strBuilder.append("Latitude: ");
		strBuilder.append(_latitude);
		strBuilder.append("Adress: ");
		strBuilder.append(_addressLine);
		return strBuilder.toString();
	}
}

/*
 * Holds one persisted way data row, linked to a TimeRecord by _timeRecordId. It carries start and
 * destination addresses, start and stop km values, a distance and an optional car id. hasCar and
 * hasDistance test whether those optional values are present and usable. getHashString reduces the
 * row to its distance alone.
 */
package com.solvador.time.entities;

import com.j256.ormlite.field.DatabaseField;

public class WayData {
	public WayData() {
	}

	@DatabaseField
	private Long _carId;

	@DatabaseField
	private String _destinationAdress;

	@DatabaseField
	private Float _distance;

	@DatabaseField
	private Float _kmStart;

	@DatabaseField
	private Float _kmStop;

	@DatabaseField(generatedId = true)
	private Long _primKey;

	@DatabaseField
	private String _startAdress;

	@DatabaseField
	private Long _timeRecordId;

	public Long getCarId() {
		return _carId;
	}

	public String getDestinationAdress() {
		return _destinationAdress;
	}

	public Float getDistance() {
		return _distance;
	}

	/**
	 * Gives the distance alone, for example "Distance: 12.5", or "Distance: null" when unset.
	 */
	public String getHashString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Distance: ");
		builder.append(this._distance);
		return builder.toString();
	}

	public Float getKmStart() {
		return _kmStart;
	}

	public Float getKmStop() {
		return _kmStop;
	}

	public String getStartAdress() {
		return _startAdress;
	}

	public Long getTimeRecordId() {
		return _timeRecordId;
	}

	public Long get_primeKey() {
		return _primKey;
	}

	/**
	 * True whenever a car id is set, whatever its value.
	 */
	public boolean hasCar() {
		return this._carId != null;
	}

	/**
	 * Only a positive distance counts: null, 0 and -3 all give false, while 2.5 gives true.
	 */
	public boolean hasDistance() {
		return this._distance != null && !this._distance.equals(0f)
				&& !(this._distance < 0);
	}

	public void setCarId(Long carId) {
		this._carId = carId;
	}

	public void setDestinationAdress(String destinationAdress) {
		this._destinationAdress = destinationAdress;
	}

	public void setDistance(Float distance) {
		this._distance = distance;
	}

	public void setKmStop(Float kmStop) {
		this._kmStop = kmStop;
	}

	public void setPrimeKey(Long primeKey) {
		this._primKey = primeKey;
	}

	public void setStartAdress(String startAdress) {
		this._startAdress = startAdress;
	}

	public void setTimeRecordId(Long timeRecordId) {
		this._timeRecordId = timeRecordId;
	}

	public void setKmStart(Float kmStart) {
		this._kmStart = kmStart;
	}

	/**
	 * Parts are joined with no separators, and unset addresses or distance print as "null".
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("StartAdress: ");
		strBuilder.append(this._startAdress);
		strBuilder.append("DestinationAdress: ");
		strBuilder.append(this._destinationAdress);
		strBuilder.append("Distance: ");
		strBuilder.append(this._distance);
		return strBuilder.toString();
	}

}

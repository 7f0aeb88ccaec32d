/*
 * Holds one persisted pause row, linked to an Hdt by _hdtId, with start and end kept as counts of
 * minutes. The hour and minute getters split those counts with / 60 and % 60, and toString joins
 * the results into four-digit text. New pauses start at version 0 and are not marked deleted.
 */
package com.solvador.time.entities;

import com.j256.ormlite.field.DatabaseField;

public class Pause {
	@DatabaseField(generatedId = true)
	private Long _primKey;
	@DatabaseField
	private Long _hdtId;
	@DatabaseField
	private Long _remoteId;
	/**
	 * Count of minutes: to the getters below, 545 means 9 hours and 5 minutes. Null is allowed and
	 * reads as hour 0, minute 0.
	 */
	@DatabaseField
	private Long _start;
	@DatabaseField
	private Long _end;

	@DatabaseField
	public Long _version = 0l;
	
	@DatabaseField
	public Long _dataVersionSinceLastSync = 0l;
	
	@DatabaseField
	public Boolean _isDeleted = false;

	public Pause() {
	}

	public Long getEnd() {
		return _end;
	}

	/**
	 * Integer division drops the minutes, so 545 / 60 = 9. Nothing wraps the result, so 1440 or
	 * more yields an hour of 24 or above.
	 */
	public Integer getEndHour() {
		if (_end != null) {
			return (int) (_end / 60);
		}
		return 0;
	}

	/**
	 * The remainder is the minute within the hour: 545 % 60 = 5.
	 */
	public Integer getEndMinute() {
		if (_end != null) {
			return (int) (_end % 60);
		}
		return 0;
	}

	public Long getHdtId() {
		return _hdtId;
	}

	public Boolean getIsDeleted() {
		return _isDeleted;
	}

	public Long getPrimeKey() {
		return _primKey;
	}

	public Long getRemoteId() {
		return _remoteId;
	}

	public Long getStart() {
		return _start;
	}

	public Integer getStartHour() {
		if (_start != null) {
			return (int) (_start / 60);
		}
		return 0;
	}

	public Integer getStartMinute() {
		if (_start != null) {
			return (int) (_start % 60);
		}
		return 0;
	}

	public Long getVersion() {
		return _version;
	}

	public void setVersion(Long version) {
		this._version = version;
	}

	public void setEnd(Long end) {
		this._end = end;
	}

	public void setHdtId(Long hdtId) {
		this._hdtId = hdtId;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this._isDeleted = isDeleted;
	}

	public void setPrimeKey(Long primeKey) {
		this._primKey = primeKey;
	}

	public void setRemoteId(Long remoteId) {
		this._remoteId = remoteId;
	}

	public void setStart(Long start) {
		this._start = start;
	}

	/**
	 * Pads hour and minute to two digits each, with no separator between them. Start 545 and end
	 * 1010 give "Start: 0905, End: 1650". A null side prints "null" rather than "0000".
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("Start: ");
		if (this._start == null) {
			strBuilder.append("null");
		} else {
			if (getStartHour() < 10) {
				strBuilder.append("0");
			}
			strBuilder.append(getStartHour());
			if (this.getStartMinute() < 10) {
				strBuilder.append("0");
			}
			strBuilder.append(getStartMinute());
		}

		strBuilder.append(", End: ");
		if (_end == null) {
			strBuilder.append("null");
		} else {
			if (getEndHour() < 10) {
				strBuilder.append("0");
			}
			strBuilder.append(getEndHour());
			if (this.getEndMinute() < 10) {
				strBuilder.append("0");
			}
			strBuilder.append(getEndMinute());
		}
		return strBuilder.toString();
	}
}

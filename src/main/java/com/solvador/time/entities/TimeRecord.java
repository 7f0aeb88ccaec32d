/*
 * Holds one persisted time entry, linked to an Hdt by _hdtId. Its stored columns are start and end
 * times, a description, an image URL, a record type and a byte-array hash. The Hdt object, a
 * TimeLocation, a WayData and a list of TimeWay points are plain in-memory references that ORMLite
 * does not store, so the code that loads a record must attach them. getDuration and getHashString
 * derive their values from start and end. clone copies every stored column but none of the
 * in-memory links.
 */
package com.solvador.time.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.dravavik.commons.db.MyDatePersister;
import com.dravavik.commons.util.DurationCalculator;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

public class TimeRecord {
	/**
	 * Public and unannotated, so it is never persisted and stays null until assigned.
	 */
	public WayData WayData;
	@DatabaseField
	private String _descirption;

	Hdt _hdt;

	@DatabaseField
	private Long _hdtId;

	@DatabaseField
	private String _imageUrl;

	public TimeLocation _location;

	/**
	 * Starts as an empty list. setWayPoints can replace it with any list, including null.
	 */
	private List<TimeWay> _lstWayPoints = new ArrayList<TimeWay>();

	@DatabaseField(generatedId = true)
	private Long _primKey;

	@DatabaseField
	private Integer _recordType;

	@DatabaseField
	private Long _remoteId;

	/**
	 * Stored as raw bytes through DataType.BYTE_ARRAY.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] _timeHash;

	/**
	 * Each time defaults to the construction moment through its own new LocalDateTime(). A loaded
	 * row replaces both with the stored values.
	 */
	@DatabaseField(persisterClass = MyDatePersister.class)
	private LocalDateTime _start = new LocalDateTime();

	@DatabaseField(persisterClass = MyDatePersister.class)
	private LocalDateTime _end = new LocalDateTime();

	// My Fields (if you change any fiels please update clone Methode!!!
	@DatabaseField
	public Long _version = 0l;

	@DatabaseField
	public Long _dataVersionSinceLastSync = 0l;

	@DatabaseField
	public Boolean _isDeleted = false;

	@Override
	public TimeRecord clone() {
		TimeRecord result = new TimeRecord();
		result.setPrimeKey(this._primKey);
		result.setDescription(this._descirption);
		result.setHdtId(this._hdtId);
		result.setStart(this.getStart());
		result.setEnd(this.getEnd());
		result._dataVersionSinceLastSync = this._dataVersionSinceLastSync;
		result.setRemoteId(this._remoteId);
		result.setVersion(this._version);
		result.setIsDeleted(this.getIsDeleted());
		result.setImageUrl(this._imageUrl);
		// There is no setter for the record type, hence the direct field write.
		result._recordType = this._recordType;
		result.setHash(this._timeHash);
		return result;
	}

	public Hdt getCategory() {
		return _hdt;
	}

	public String getDescription() {
		return _descirption;
	}

	/**
	 * Returns null if start or end is missing. Otherwise the result comes entirely from
	 * DurationCalculator.durationBetween.
	 */
	public Duration getDuration() {
		if (_start != null && _end != null) {
			return DurationCalculator.durationBetween(_start, _end);
		}
		return null;
	}

	public LocalDateTime getEnd() {
		return _end;
	}

	public byte[] getHash() {
		return _timeHash;
	}

	/**
	 * Joins the Joda toString forms of start and end behind fixed labels, with no separator. A
	 * null side leaves only its label, so with both null the result is "Start: End: ".
	 */
	public String getHashString() {

		StringBuilder builder = new StringBuilder();
		builder.append("Start: ");
		if (this.getStart() != null) {
			builder.append(this.getStart().toString());
		}

		builder.append("End: ");
		if (this.getEnd() != null) {
			builder.append(this.getEnd().toString());
		}
		return builder.toString();
	}

	public Long getHdtId() {
		return _hdtId;
	}

	public String getImageUrl() {
		return _imageUrl;
	}

	public Boolean getIsDeleted() {
		return _isDeleted;
	}

	public TimeLocation getLocation() {
		return _location;
	}

	public Long getPrimeKey() {
		return _primKey;
	}

	public Long getRemoteId() {
		return _remoteId;
	}

	public LocalDateTime getStart() {
		return _start;
	}

	public Long getVersion() {
		return _version;
	}

	/**
	 * Returns the live list, not a copy, so callers that add to it change this record.
	 */
	public List<TimeWay> getWayPoints() {
		return _lstWayPoints;
	}

	public void setCategory(Hdt value) {
		_hdt = value;
	}

	public void setDescription(String description) {
		this._descirption = description;
	}

	public void setVersion(Long version) {
		this._version = version;
	}

	public void setEnd(LocalDateTime end) {
		this._end = end;
	}

	public void setHash(byte[] hash) {
		this._timeHash = hash;
	}

	public void setHdtId(Long hdtId) {
		this._hdtId = hdtId;
	}

	public void setImageUrl(String imageUrl) {
		this._imageUrl = imageUrl;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this._isDeleted = isDeleted;
	}

	public void setLocation(TimeLocation value) {
		this._location = value;
	}

	public void setPrimeKey(Long primeKey) {
		this._primKey = primeKey;
	}

	public void setRemoteId(Long remoteId) {
		this._remoteId = remoteId;
	}

	public void setStart(LocalDateTime start) {
		this._start = start;
	}

	public void setWayPoints(List<TimeWay> value) {
		_lstWayPoints = value;
	}

	/**
	 * Every label is always written, but a value only when it is present. The description is the
	 * exception: string concatenation prints it as "null" when unset.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("_primKey: ");
		if (_primKey != null) {
			builder.append(_primKey);
		}
		builder.append("_remoteId: ");
		if (_remoteId != null) {
			builder.append(_remoteId);
		}
		builder.append("_hdtId: ");
		if (_hdtId != null) {
			builder.append(_hdtId);
		}
		builder.append("Start: ");
		if (this.getStart() != null) {
			builder.append(this.getStart().toString());
		}

		builder.append("End: ");
		if (this.getEnd() != null) {
			builder.append(this.getEnd().toString());
		}

		builder.append("Description: " + _descirption);
		return builder.toString();
	}
}

/*
 * Holds one persisted Hdt row for ORMLite, where each @DatabaseField member becomes a column and
 * the database assigns _primKey on insert. The parent is tracked in two ways: as a stored key in
 * _parent, and as an in-memory object in _hdt that only setParentCategory fills. _hdt and the
 * Children and TimeRecords lists carry no annotation, so they live only in memory and must be
 * filled by whatever code loads the rows. clone and toString work from the same fields that the
 * getters expose.
 */
package com.solvador.time.entities;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

public class Hdt {

	@DatabaseField
	public Integer _color;

	@DatabaseField
	private Integer _darkerColor;
	@DatabaseField
	private String _description;
	@DatabaseField
	private Integer _highContrastColor;
	/**
	 * Explicitly left null when unset, so callers must handle a missing hourly rate or max hours
	 * rather than assume 0.
	 */
	@DatabaseField
	private Float _hourlyRate = null;
	Hdt _hdt;
	@DatabaseField
	private Float _maxHours = null;

	/**
	 * Stored parent key. Setting it leaves _hdt untouched, and getParentCategory never looks this
	 * key up.
	 */
	@DatabaseField
	private Long _parent;

	/**
	 * generatedId makes the database assign this key when the row is created, so it is null on a
	 * new object until then.
	 */
	@DatabaseField(generatedId = true)
	private Long _primKey;

	@DatabaseField
	private Long _remoteId;

	// My Fields (if you change any fiels please update clone Methode!!!
	@DatabaseField
	public Long _version = 0l;

	@DatabaseField
	public Long _dataVersionSinceLastSync = 0l;

	@DatabaseField
	public Boolean _isDeleted = false;

	@DatabaseField
	public String _title;

	/**
	 * Plain in-memory list that is never persisted. It starts empty on every new instance,
	 * including each clone.
	 */
	public List<Hdt> Children = new ArrayList<Hdt>();

	public List<TimeRecord> TimeRecords = new ArrayList<TimeRecord>();

	/**
	 * Builds a fresh Hdt and copies the key, title, description, parent key, colour, hourly rate,
	 * both sync counters, remote id, deleted flag and max hours. The lists in the copy start
	 * empty.
	 */
	@Override
	public Hdt clone() {
		Hdt result = new Hdt();
		result.setPrimeKey(this._primKey);
		result.setTitle(this._title);
		result.setDescription(this._description);
		result.setParent(this._parent);
		result.setColor(this._color);
		result.setHourlyRate(this._hourlyRate);

		// There is no setter for this counter, so it is copied by direct field access.
		result._dataVersionSinceLastSync = this._dataVersionSinceLastSync;
		result.setRemoteId(this._remoteId);
		result.setVersion(this._version);
		result.setIsDeleted(this.getIsDeleted());
		result.setMaxHours(_maxHours);
		return result;
	}

	public Integer getColor() {
		return _color;
	}

	public Integer getDarkerColor() {
		return _darkerColor;
	}

	public String getDescription() {
		return _description;
	}

	public Integer getHighContrastColor() {
		return _highContrastColor;
	}

	public Float getHourlyRate() {
		return _hourlyRate;
	}

	public Boolean getIsDeleted() {
		return _isDeleted;
	}

	public Float getMaxHours() {
		return _maxHours;
	}

	public Long getParent() {
		return _parent;
	}

	public Hdt getParentCategory() {
		return _hdt;
	}

	public Long getPrimeKey() {
		return _primKey;
	}

	public Long getRemoteId() {
		return _remoteId;
	}

	public String getTitle() {
		return _title;
	}

	public Long getVersion() {
		return _version;
	}

	public void setColor(Integer color) {
		this._color = color;
	}

	public void setDarkerColor(Integer darkerColor) {
		this._darkerColor = darkerColor;
	}

	public void setDescription(String _description) {
		this._description = _description;
	}

	/**
	 * Despite the name, this sets the hourly rate, as setHourlyRate does.
	 */
	public void setEdited(Float hourlyRate) {
		setHourlyRate(hourlyRate);
	}

	public void setVersion(Long version) {
		this._version = version;
	}

	public void setHighContrastColor(Integer highContrastColor) {
		this._highContrastColor = highContrastColor;
	}

	public void setHourlyRate(Float hourlyRate) {
		this._hourlyRate = hourlyRate;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this._isDeleted = isDeleted;
	}

	public void setMaxHours(Float maxHours) {
		this._maxHours = maxHours;
	}

	public void setParent(Long parent) {
		this._parent = parent;
	}

	public void setParentCategory(Hdt parentCategory) {
		_hdt = parentCategory;
	}

	public void setPrimeKey(Long primeKey) {
		this._primKey = primeKey;
	}

	public void setRemoteId(Long remoteId) {
		this._remoteId = remoteId;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	/**
	 * Labels are joined with no separator, so key 5 and title "Work" give "_primKey: 5_title:
	 * Work". Null values print as "null".
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("_primKey: ");
		result.append(_primKey);
		result.append("_title: ");
		result.append(_title);
		return result.toString();
	}
}

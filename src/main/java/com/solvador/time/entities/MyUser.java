/*
 * Holds one persisted user row with email, password and a guid; the database assigns _primeKey
 * when the row is inserted.
 */
package com.solvador.time.entities;

import com.j256.ormlite.field.DatabaseField;

public class MyUser {
	@DatabaseField
	private String _email;

	@DatabaseField
	private String _guid;

	@DatabaseField
	private String _password;

	@DatabaseField(generatedId = true)
	private Long _primeKey;

	/**
	 * ORMLite needs this no-argument constructor to create instances when it reads rows.
	 */
	public MyUser() {

	}

	public MyUser(String email, String password, String guid) {
		this._email = email;
		this._password = password;
		this._guid = guid;
	}

	public String getEmail() {
		return _email;
	}

	public String getGuid() {
		return _guid;
	}

	public String getPassword() {
		return _password;
	}

	public Long getPrimeKey() {
		return _primeKey;
	}

	public void setEmail(String email) {
		this._email = email;
	}

	public void setGuid(String guid) {
		this._guid = guid;
	}

	public void setPassword(String _password) {
		this._password = _password;
	}

	public void setPrimeKey(Long primeKey) {
		this._primeKey = primeKey;
	}

	/**
	 * Joins email and guid with ", " and leaves the password out of the text.
	 */
	@Override
	public String toString() {
		return _email + ", " + _guid;
	}
}

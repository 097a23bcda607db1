/*
 * Holds one push notification between two users: destination and origin ids, the origin user's
 * name, a type string, a cuaq id, an isOld flag and a long time value. The constructor sets all
 * seven fields, and each one can be changed later through its setter.
 */
package com.solledor.model;

public class PushNotification {

	
	private String _userIdDestino;
	private String _userIdOrigen;
	private String _userNameOrigen;
	private String _TypeOfNotification;
	private String _idCuaq;
	/**
	 * Boxed Boolean, so it may be null, and unboxing a null value throws NullPointerException.
	 */
	private Boolean _isOld;
	private long _currentMilis;
	
	public PushNotification(String userIdDestino,String userIdOrigen, String UserNameOrigen,String TypeOfNotification,String IdCuaq,Boolean isOld,long currentMilis) {
		_userIdDestino = userIdDestino;
		_userIdOrigen = userIdOrigen;
		_userNameOrigen = UserNameOrigen;
		_TypeOfNotification = TypeOfNotification;
		_idCuaq = IdCuaq;
		_isOld = isOld;
		_currentMilis=currentMilis;
	}
	
	public String get_userIdDestino() {
		return _userIdDestino;
	}

	public void set_userIdDestino(String _userIdDestino) {
		this._userIdDestino = _userIdDestino;
	}

	public long get_currentMilis() {
		return _currentMilis;
	}

	public void set_currentMilis(long _currentMilis) {
		this._currentMilis = _currentMilis;
	}

	public Boolean get_isOld() {
		return _isOld;
	}

	public void set_isOld(Boolean _isOld) {
		this._isOld = _isOld;
	}

	/**
	 * Returns the origin user id, not the destination id; its setter likewise writes
	 * _userIdOrigen.
	 */
	public String get_userId() {
		return _userIdOrigen;
	}

	public void set_userId(String _userId) {
		this._userIdOrigen = _userId;
	}

	/**
	 * Reads the origin user's name, and its setter writes that same field.
	 */
	public String get_userName() {
		return _userNameOrigen;
	}

	public void set_userName(String _userName) {
		this._userNameOrigen = _userName;
	}

	public String get_TypeOfNotification() {
		return _TypeOfNotification;
	}

	public void set_TypeOfNotification(String _TypeOfNotification) {
		this._TypeOfNotification = _TypeOfNotification;
	}

	public String get_idCuaq() {
		return _idCuaq;
	}

	public void set_idCuaq(String IdCuaq) {
		this._idCuaq = IdCuaq;
	}

}

/*
 * Pairs a notification text with an enabled flag, both set in the constructor and changeable
 * through accessors.
 */
package com.solledor.model;

public class Notification_Setting {

	private String _textNotification;
	
	/**
	 * Boxed Boolean, so it can hold null as well as true or false; unboxing a null value into a
	 * boolean throws NullPointerException.
	 */
	private Boolean _isNotificationEnabled;
	
	public Notification_Setting(String textNotification, Boolean isNotificationEnabled) {
		_textNotification=textNotification;
		_isNotificationEnabled=isNotificationEnabled;
	}

	public String get_textNotification() {
		return _textNotification;
	}

	public void set_textNotification(String _textNotification) {
		this._textNotification = _textNotification;
	}

	public Boolean get_isNotificationEnabled() {
		return _isNotificationEnabled;
	}

	public void set_isNotificationEnabled(Boolean _isNotificationEnabled) {
		this._isNotificationEnabled = _isNotificationEnabled;
	}

	
}

/*
 * Read-only pair of a user id and an image URL, both fixed at construction.
 */
package com.solledor.model;

public class PhotoUserModel {

	private String _userId;
	
	private String _userImageUrl;

	public String get_userImageUrl() {
		return _userImageUrl;
	}

	public String get_userId() {
		return _userId;
	}

	/**
	 * The URL comes first and the id second, the reverse of the field order.
	 */
	public PhotoUserModel(String userImageUrl, String userId) {
		_userId = userId;
		_userImageUrl = userImageUrl;
	}
	
}

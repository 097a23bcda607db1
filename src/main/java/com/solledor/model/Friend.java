package com.solledor.model;

import android.graphics.Bitmap;

/**
 * One user of a user list (search, suggestions, followers, followed). Gson fills id, username,
 * info1 and url (the photo URL) by field name. _isFollowed is set locally from the stored followed
 * list and _photo is a local cache slot; neither is serialised.
 */
public class Friend {

	private String id;
	private String username;
	private String info1;
	private String url;

	private transient boolean _isFollowed;
	private transient Bitmap _photo;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getInfo1() {
		return info1;
	}

	public String getUrl() {
		return url;
	}

	public boolean get_isFollowed() {
		return _isFollowed;
	}

	public void set_isFollowed(boolean _isFollowed) {
		this._isFollowed = _isFollowed;
	}

	public void set_photo(Bitmap _photo) {
		this._photo = _photo;
	}

}

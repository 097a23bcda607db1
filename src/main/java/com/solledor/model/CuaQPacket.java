/*
 * Plain data holder with no logic of its own: a server reply fills it, the setters fill the copy
 * sent back, and the getters feed the screens. No method checks or converts a value, so the many
 * string fields stay exactly as received.
 */
package com.solledor.model;

import android.graphics.Bitmap;

/**
 * One cuaq (voice clip). Gson maps it by field name, so the field names are the JSON keys of the
 * server replies and of the upload body { "cuaq": ... }. _photo is local only and never serialised.
 */
public class CuaQPacket {

	/**
	 * Has a getter but no setter, so only a parsed reply fills it; a packet built here keeps it
	 * null.
	 */
	private String id;
	private String userId;
	private String username;
	private String title;
	private String tags;
	private String time;
	private String duracion;
	private String content;
	private String voiceEffect;
	private String url;
	private String url_corta;
	/**
	 * Primitive, so a reply without this key leaves it false, and it is false in an upload unless
	 * setIsPublic is called.
	 */
	private boolean isPublic;
	private String formato;
	private String codec;
	private String sr;
	private String morigen;
	private String contentText;
	private String latitude;
	private String longitude;
	private String userLoc;
	private String userImageURL;
	/**
	 * 0 when the reply has no such key.
	 */
	private int numViews;
	/**
	 * Null, not an empty array, when the reply lacks the key, so readers must check before taking
	 * its length.
	 */
	private String[] likes;
	/**
	 * Each element is mapped by the same field-name rule as CommentCuaQPacket.
	 */
	private CommentCuaQPacket[] commentsCuaqs;

	/**
	 * Being transient is what keeps Gson from reading or writing it.
	 */
	private transient Bitmap _photo;

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDuracion() {
		return duracion;
	}

	public void setDuracion(String duracion) {
		this.duracion = duracion;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setVoiceEffect(String voiceEffect) {
		this.voiceEffect = voiceEffect;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl_corta() {
		return url_corta;
	}

	public void setIsPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public void setFormato(String formato) {
		this.formato = formato;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public String getSr() {
		return sr;
	}

	public void setSr(String sr) {
		this.sr = sr;
	}

	public void setMorigen(String morigen) {
		this.morigen = morigen;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setUserLoc(String userLoc) {
		this.userLoc = userLoc;
	}

	public String getUserImageURL() {
		return userImageURL;
	}

	public void setUserImageURL(String userImageURL) {
		this.userImageURL = userImageURL;
	}

	public int getNumViews() {
		return numViews;
	}

	public void setNumViews(int numViews) {
		this.numViews = numViews;
	}

	/**
	 * Returns the stored array itself, so changes made through it change this packet.
	 */
	public String[] getLikes() {
		return likes;
	}

	/**
	 * Keeps the caller's array, not a copy.
	 */
	public void setLikes(String[] likes) {
		this.likes = likes;
	}

	public CommentCuaQPacket[] getCommentsCuaqs() {
		return commentsCuaqs;
	}

	public void setCommentsCuaqs(CommentCuaQPacket[] commentsCuaqs) {
		this.commentsCuaqs = commentsCuaqs;
	}

	public void set_photo(Bitmap _photo) {
		this._photo = _photo;
	}

}

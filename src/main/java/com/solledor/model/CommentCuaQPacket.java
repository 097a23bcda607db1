package com.solledor.model;

/**
 * One voice comment on a cuaq. Gson maps it by field name, so the field names are the JSON keys
 * of the server replies and of the upload body { "cuaq": ... }. isLiked is only set on the header
 * row the player builds from the cuaq itself; Gson leaves it out while it is null.
 */
public class CommentCuaQPacket {

	private String id;
	private String idCuaq;
	private String userId;
	private String username;
	private String time;
	private String duracion;
	private String content;
	private String url;
	private String url_corta;
	private String formato;
	private String codec;
	private String sr;
	private String morigen;
	private String contentText;
	private String userImageURL;
	private Boolean isLiked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdCuaq(String idCuaq) {
		this.idCuaq = idCuaq;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrl_corta(String url_corta) {
		this.url_corta = url_corta;
	}

	public void setFormato(String formato) {
		this.formato = formato;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public void setSr(String sr) {
		this.sr = sr;
	}

	public void setMorigen(String morigen) {
		this.morigen = morigen;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public String getUserImageURL() {
		return userImageURL;
	}

	public void setUserImageURL(String userImageURL) {
		this.userImageURL = userImageURL;
	}

	public Boolean getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(Boolean isLiked) {
		this.isLiked = isLiked;
	}

}

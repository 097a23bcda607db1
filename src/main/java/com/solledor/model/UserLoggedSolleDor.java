/*
 * Holds a user's profile and credential fields for several sign-in routes, and turns chosen
 * subsets of them into JSON request bodies. Most converters copy the needed getters into a small
 * inner class, serialize it with Gson and wrap the result under a "user" key; the Twitter login
 * converter builds its string by hand instead. The inner classes fix which fields go out and under
 * which key names, since Gson writes field names as keys. Setters must be called before a
 * converter, because it reads the field values at the moment it runs.
 */
package com.solledor.model;

import com.google.gson.Gson;

public class UserLoggedSolleDor {

	private String id;

	private String info1;
	private String info2;
	/**
	 * These arrays are stored and returned by reference, so a caller that changes an element
	 * changes this object's data too.
	 */
	private String[] followed;
	private String[] followers;

	private String urlImage;

	private String name;

	private String voiceNick;
	
	private String voiceNickDuration;

	private String dateOfBirth;

	private String username;

	private String email;

	private String pwd;

	private String rep_pwd;

	private String usernameTW;

	private String idTWitter;

	private String oauthTokenTW;

	private String oauthSecreTW;

	private String usernameCQ;

	private String pwdCQ;

	private String emailCQ;

	/**
	 * Serves as the credential in both Facebook converters.
	 */
	private String oauthTokenFB;

	/**
	 * The accessors are named idUser but the field is id, so anything that reads fields rather
	 * than accessors sees id.
	 */
	public String getIdUser() {
		return id;
	}

	public void setIdUser(String idUser) {
		this.id = idUser;
	}
	
	/**
	 * The accessor spelled voicenickduration reads and writes the field voiceNickDuration.
	 */
	public String getVoicenickduration() {
		return voiceNickDuration;
	}

	public void setVoicenickduration(String voicenickduration) {
		this.voiceNickDuration = voicenickduration;
	}

	public String getInfo1() {
		return info1;
	}

	public void setInfo1(String info1) {
		this.info1 = info1;
	}

	public String getInfo2() {
		return info2;
	}

	public void setInfo2(String info2) {
		this.info2 = info2;
	}

	public String[] getFollowed() {
		return followed;
	}

	public void setFollowed(String[] followed) {
		this.followed = followed;
	}

	public String[] getFollowers() {
		return followers;
	}

	public void setFollowers(String[] followers) {
		this.followers = followers;
	}

	public String getUrlImage() {
		return urlImage;
	}

	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVoiceNick() {
		return voiceNick;
	}

	public void setVoiceNick(String voiceNick) {
		this.voiceNick = voiceNick;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getRep_pwd() {
		return rep_pwd;
	}

	public void setRep_pwd(String rep_pwd) {
		this.rep_pwd = rep_pwd;
	}

	public String getUsernameTW() {
		return usernameTW;
	}

	public void setUsernameTW(String usernameTW) {
		this.usernameTW = usernameTW;
	}

	public String getIdTWitter() {
		return idTWitter;
	}

	public void setIdTWitter(String idTWitter) {
		this.idTWitter = idTWitter;
	}

	public String getOauthTokenTW() {
		return oauthTokenTW;
	}

	public void setOauthTokenTW(String oauthTokenTW) {
		this.oauthTokenTW = oauthTokenTW;
	}

	public String getOauthSecreTW() {
		return oauthSecreTW;
	}

	public void setOauthSecreTW(String oauthSecreTW) {
		this.oauthSecreTW = oauthSecreTW;
	}

	public String getUsernameCQ() {
		return usernameCQ;
	}

	public void setUsernameCQ(String usernameCQ) {
		this.usernameCQ = usernameCQ;
	}

	public String getPwdCQ() {
		return pwdCQ;
	}

	public void setPwdCQ(String pwdCQ) {
		this.pwdCQ = pwdCQ;
	}

	public String getEmailCQ() {
		return emailCQ;
	}

	public void setEmailCQ(String emailCQ) {
		this.emailCQ = emailCQ;
	}

	public String getOauthTokenFB() {
		return oauthTokenFB;
	}

	public void setOauthTokenFB(String oauthTokenFB) {
		this.oauthTokenFB = oauthTokenFB;
	}

	/**
	 * Sends the account username as username and the Twitter handle as usernameTW, together with
	 * the Twitter id, token and secret.
	 */
	public String converUserRegisterToTwitterJson() {

		RegisterLoginTwitter regLogin = new RegisterLoginTwitter(getUsername(), this.getUsernameTW(),
				this.getIdTWitter(), this.getOauthTokenTW(), this.getOauthSecreTW());
		Gson gson = new Gson();
		String jsonUser = gson.toJson(regLogin);
		// Gson omits null fields by default, so with only the username ana set the result is {
		// "user":  {"username":"ana"}}.
		String jsonU = "{ \"user\":  " + jsonUser + "}";
		return jsonU;
	}

	public String converUserLoginToTwitterJson() {

		// Built by concatenation rather than Gson, so all three keys are always present and a null
		// field appears as the quoted text "null".
		String json = "{ \"user\":  " + "{\"idTWitter\": \"" + this.getIdTWitter() + "\"," + "\"oauthTokenTW\": \""
				+ this.getOauthTokenTW() + "\"," + "\"oauthSecreTW\": \"" + this.getOauthSecreTW() + "\"" + "}" + "}";

		return json;
	}

	public String converUserRegisterToFacebookJson() {

		// getUsername is passed twice, so username and usernameFB always carry the same value.
		UserRegisterFacebook regLogin = new UserRegisterFacebook(getUsername(), this.getEmail(), this.getOauthTokenFB(),
				this.getUsername());
		Gson gson = new Gson();
		String jsonUser = gson.toJson(regLogin);
		String jsonU = "{ \"user\":  " + jsonUser + "}";
		return jsonU;
	}

	public String converUserLoginToFacebookJson() {

		// Login sends only the email and the Facebook token, not the username.
		UserLoginFacebook regLogin = new UserLoginFacebook(this.getEmail(), this.getOauthTokenFB());
		Gson gson = new Gson();
		String jsonUser = gson.toJson(regLogin);
		String jsonU = "{ \"user\":  " + jsonUser + "}";
		return jsonU;
	}

	public String converUserRegisterToSolleDorJson() {

		// The outer pwd field goes out under the key password, because the inner class field
		// carries that name.
		UserRegisterSolleDor regLogin = new UserRegisterSolleDor(getUsername(), this.getPwd(), this.getEmail(),
				this.getDateOfBirth());
		Gson gson = new Gson();
		String jsonUser = gson.toJson(regLogin);
		String jsonU = "{ \"user\":  " + jsonUser + "}";
		return jsonU;
	}

	public String converUserLoginToSolleDorJson() {

		// Uses the same wrapping as registration, with only the username and password.
		UserLoginSolleDor regLogin = new UserLoginSolleDor(this.getUsername(), this.getPwd());
		Gson gson = new Gson();
		String jsonUser = gson.toJson(regLogin);
		String jsonU = "{ \"user\":  " + jsonUser + "}";
		return jsonU;
	}

	/**
	 * The inner class field names double as JSON keys, so renaming one changes the request body.
	 */
	public class RegisterLoginTwitter {
		private String username;
		private String usernameTW;
		private String idTWitter;
		private String oauthTokenTW;
		private String oauthSecreTW;

		/**
		 * usernameSolledor fills the JSON key username, and usernameTw fills usernameTW.
		 */
		public RegisterLoginTwitter(String usernameSolledor, String usernameTw, String idTWitter, String oauthTokenTW,
				String oauthSecreTW) {
			this.username = usernameSolledor;
			this.usernameTW = usernameTw;
			this.idTWitter = idTWitter;
			this.oauthTokenTW = oauthTokenTW;
			this.oauthSecreTW = oauthSecreTW;
		}
	}

	/**
	 * Its underscore-prefixed fields would serialize as keys such as _idTWitter, unlike the
	 * hand-built Twitter login string, which uses idTWitter.
	 */
	public class UserLoginTwitter {
		private String _idTWitter;
		private String _oauthTokenTW;
		private String _oauthSecreTW;

		public UserLoginTwitter(String idTWitter, String oauthTokenTW, String oauthSecreTW) {
			this._idTWitter = idTWitter;
			this._oauthTokenTW = oauthTokenTW;
			this._oauthSecreTW = oauthSecreTW;
		}
	}

	public class UserRegisterFacebook {
		private String username;
		private String email;
		private String oauthTokenFB;
		private String usernameFB;

		public UserRegisterFacebook(String username, String email, String oauthTokenFB, String usernameFB) {
			this.username = username;
			this.email = email;
			this.oauthTokenFB = oauthTokenFB;
			this.usernameFB = usernameFB;
		}
	}

	public class UserLoginFacebook {
		private String email;
		private String oauthTokenFB;

		public UserLoginFacebook(String email, String oauthTokenFB) {
			this.email = email;
			this.oauthTokenFB = oauthTokenFB;
		}
	}

	/**
	 * dateOfBirth is passed as a string, so its format is whatever the caller stored.
	 */
	public class UserRegisterSolleDor {
		private String username;
		private String password;
		private String email;
		private String dateOfBirth;

		public UserRegisterSolleDor(String username, String password, String email, String dateOfBirth) {
			this.username = username;
			this.password = password;
			this.email = email;
			this.dateOfBirth = dateOfBirth;
		}
	}

	public class UserLoginSolleDor {
		private String username;
		private String password;

		public UserLoginSolleDor(String username, String password) {
			this.username = username;
			this.password = password;
		}
	}

}

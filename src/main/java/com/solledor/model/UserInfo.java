/*
 * Carries a user id with info1 and info2 strings, set only by the constructor.
 */
package com.solledor.model;

public class UserInfo {

	private String idUser;
	private String info1;
	private String info2;

	public UserInfo(String Iduser, String Info1, String Info2) {
		this.idUser = Iduser;
		this.info1 = Info1;
		this.info2 = Info2;
	}
}

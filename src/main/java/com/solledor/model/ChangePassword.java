/*
 * Carries a user id, the current password and the new password twice; the fields are set only
 * through the constructor.
 */
package com.solledor.model;

public class ChangePassword {

	private String idUser;
	private String pass;
	private String passnew;
	private String passnew2;

	public ChangePassword(String Iduser, String Pass, String Passnew, String PassNew2) {
		this.idUser = Iduser;
		this.pass = Pass;
		this.passnew = Passnew;
		this.passnew2 = PassNew2;
	}
}

/*
 * Carries a user id with content, formato and a voicenickduration string, all set only by the
 * constructor with no accessors.
 */
package com.solledor.model;

public class Voicenick {

	private String idUser;
	private String content;
	private String formato;
	private String voicenickduration;

	public Voicenick(String Iduser, String Content, String Formato, String VoiceNickDuration) {
		this.idUser = Iduser;
		this.content = Content;
		this.formato = Formato;
		this.voicenickduration=VoiceNickDuration;
	}
}

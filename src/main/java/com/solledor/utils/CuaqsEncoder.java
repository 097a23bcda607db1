/*
 * Builds JSON payloads for an audio post, an audio comment and a voice nickname. Each public
 * method fills a model object with the caller's fields and fixed format values, and the post and
 * comment also get the current time. The audio file at pathCuaq is read by encodeCuaqContent into
 * a Base64 string. Gson serializes the object, and the result is wrapped as the single member cuaq
 * of an outer object.
 */
package com.solledor.utils;

import android.util.Log;

import com.solledor.creacuaqs.Base64Coder;
import com.solledor.model.CommentCuaQPacket;
import com.solledor.model.CuaQPacket;
import com.solledor.model.Voicenick;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CuaqsEncoder {

	public String encodeCommentCuaq(String idUserLogged, String userNameLogged, String idCuaqToComment, String cuaqDuration, String pathCuaq, String urlImageUser){
		new CommentCuaQPacket();
		long timeMilis = System.currentTimeMillis();
		Log.i("miApp","_cuaqDuration en enviacomment es " + cuaqDuration);
		CommentCuaQPacket my_commentCuaq = new CommentCuaQPacket();
		my_commentCuaq.setIdCuaq(idCuaqToComment);
		my_commentCuaq.setUserId(idUserLogged);
		my_commentCuaq.setUsername(userNameLogged);
		// The time is the send moment as epoch milliseconds in decimal text, the form
		// DateAndTimeUtils.getStringDate parses.
		my_commentCuaq.setTime(String.valueOf(timeMilis));
		my_commentCuaq.setDuracion(cuaqDuration);
		my_commentCuaq.setContent(encodeCuaqContent(pathCuaq));
		my_commentCuaq.setUrl("");
		my_commentCuaq.setFormato("opus");
		my_commentCuaq.setCodec("amr-wb");
		my_commentCuaq.setSr("sr");
		my_commentCuaq.setMorigen("morigen");
		my_commentCuaq.setContentText("contentText");
		my_commentCuaq.setUserImageURL(urlImageUser);
		String json_commentCuaq = creatJsonCommentCuaq(my_commentCuaq);
		return json_commentCuaq;
	}
	
	private String creatJsonCommentCuaq (CommentCuaQPacket commentCuaq){
		Gson gson = new Gson();
		String jsonCuaq = gson.toJson(commentCuaq);
		// For example, Gson output {"userId":"7"} becomes { "cuaq":  {"userId":"7"}}.
		String json_commentCuaq = "{ \"cuaq\":  " + jsonCuaq + "}"; 
		return json_commentCuaq;	
		
	}
	
	public String encodeVoiceNick(String cuaQduration, String userIdLogged, String pathCuaq){
		// Unlike the post and comment payloads, the voice nickname carries no timestamp.
		Voicenick newVoiceNick = new Voicenick(userIdLogged, encodeCuaqContent(pathCuaq),"opus",cuaQduration);
	    Gson gson = new Gson();		 
	    String jsonCuaq = gson.toJson(newVoiceNick); 		 				 		 				 		
	    String jsonC = "{ \"cuaq\":  " + jsonCuaq + "}";
		return jsonC;
	}
	
	 public String encodeCuaq(String userIdLogged, String usernameLogged, String titleCuaq, String tagCuaq, String cuaqDuration, String latitude, String longitude, String location, String pathCuaq, String urlImageUser, String voiceEffect){
		 long timeMilis = System.currentTimeMillis();
		 String jsonC = "";
		 CuaQPacket nuevoCuaq = new CuaQPacket();
		 nuevoCuaq.setUsername(usernameLogged);
		 nuevoCuaq.setUserId(userIdLogged);
		 nuevoCuaq.setTitle(titleCuaq);
		 nuevoCuaq.setTags(tagCuaq);
		 nuevoCuaq.setTime(String.valueOf(timeMilis));
		 nuevoCuaq.setDuracion(cuaqDuration);
		 nuevoCuaq.setContent(encodeCuaqContent(pathCuaq));
		 nuevoCuaq.setVoiceEffect(voiceEffect);
		 nuevoCuaq.setUrl("");
		 nuevoCuaq.setIsPublic(true);
		 Log.e("valorvoiceeffect1",voiceEffect);
		 nuevoCuaq.setFormato("opus");
		 nuevoCuaq.setCodec("amr-wb");
		 // The voice effect is written to both voiceEffect and sr, while comments put the fixed
		 // text sr there.
		 nuevoCuaq.setSr(voiceEffect);
		 nuevoCuaq.setMorigen("morigen");
		 nuevoCuaq.setContentText("contentText");
		 nuevoCuaq.setLatitude(latitude);
		 nuevoCuaq.setLongitude(longitude);
		 nuevoCuaq.setUserLoc(location);
		 nuevoCuaq.setUserImageURL(urlImageUser);
		 Gson gson = new Gson();		 
		 String jsonCuaq = gson.toJson(nuevoCuaq); 		 				 		 				 		
		 jsonC = "{ \"cuaq\":  " + jsonCuaq + "}";
		 Log.e("miApp","El json es " + jsonC);
		 return jsonC;
	 }
	    
	 
	 /**
	  * A missing or unreadable file is caught below and yields the empty string, so the payload
	  * still builds with empty content.
	  */
	 private String encodeCuaqContent(String pathCuaq){
		    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			  String direccion = pathCuaq;
			// Se obtiene el fichero a partir del String con la ruta
		    String encoded = "";
			  File aFile = new File(direccion);
		    try {
		    InputStream input = new FileInputStream(aFile);
		    byte[] temp = new byte[1024];
				try {
					// read returns -1 at end of file, which ends the loop; each pass copies only
					// the count just read, so a short last chunk adds no stale bytes from temp.
					for (int read; (read = input.read(temp)) >= 0;) {
					    buffer.write(temp, 0, read);
					}
				} catch (IOException e) {
					// An IOException partway through is printed, and the bytes gathered so far are
					// still encoded.
					e.printStackTrace();
				}
				input.close();
				byte[] data = buffer.toByteArray();
			encoded = Base64Coder.encodeLines(data);
		    }
		    catch (Exception e){
		    	Log.i("miApp","Error en el encoder " + e.getMessage());
		    }
			return encoded;
		}
	
}

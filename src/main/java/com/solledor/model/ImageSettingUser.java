/*
 * Carries a user id with content and formato strings, all set only by the constructor with no
 * accessors.
 */
package com.solledor.model;

public class ImageSettingUser {

  private String idUser;
  private String content;
  private String formato;

  public ImageSettingUser(String Iduser, String Content, String Formato) {
    this.idUser = Iduser;
    this.content = Content;
    this.formato = Formato;
  }
  
}

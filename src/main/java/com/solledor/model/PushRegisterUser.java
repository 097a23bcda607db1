/*
 * Pairs a user id with a regId string; both are set only by the constructor.
 */
package com.solledor.model;

public class PushRegisterUser {

    private String idUser;
    private String regId;

    public PushRegisterUser(String idUser, String regId) {
        this.idUser = idUser;
        this.regId = regId;
    }

}

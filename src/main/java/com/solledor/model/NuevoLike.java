/*
 * Pairs a cuaq id with a user id; the fields are set only by the constructor.
 */
package com.solledor.model;

public class NuevoLike {

    private String idCuaq;
    private String idUser;

    public NuevoLike(String IdCuaq, String IdUser) {
        this.idCuaq = IdCuaq;
        this.idUser = IdUser;
    }

}

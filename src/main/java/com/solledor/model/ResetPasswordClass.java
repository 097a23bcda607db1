/*
 * Pairs a username with a lang string; both are set only by the constructor.
 */
package com.solledor.model;

public class ResetPasswordClass {

    private String username;
    private String lang;

    public ResetPasswordClass(String username, String lang) {
        this.username = username;
        this.lang = lang;
    }

}

/*
 * Pairs a user with a userFollow user; the fields are set only by the constructor.
 */
package com.solledor.model;

public class Follow {


    private String user;
    private String userFollow;

    public Follow(String User, String UserFollow) {
        this.user = User;
        this.userFollow = UserFollow;
    }

}

/*
 * Stand-in for Firebase's FirebaseInstanceId, which needs Google Play services and Google's servers.
 * The token names this phone to the buddy server; it is made once and is the same on every call.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String myToken = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return myToken;
    }
}

/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid): no served version
 * has the instance id service, and push can't be had here. Written from the app's calls only.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Gives this installation's push token, made once and kept while the app runs.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}

/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid): no served
 * version has it, and push can't be had here. Written from the app's calls only.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service whose onTokenRefresh the host calls when the push token changes.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

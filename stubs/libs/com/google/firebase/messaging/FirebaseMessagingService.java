/*
 * Stand-in of Firebase's FirebaseMessagingService for this project (Firebase Cloud Messaging is
 * Google's push service and can't run here). A push message is handed to the running service by
 * calling onMessageReceived with a RemoteMessage, as the platform does when one arrives.
 */

package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Stand-in of Firebase's FirebaseApp for this project (Firebase needs Google's servers and project
 * keys, which are not to be had here). It only remembers the application context, which
 * FirebaseInstanceId keeps its token in.
 */

package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    static Context context;

    public static void initializeApp(Context context) {
        FirebaseApp.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FirebaseApp.initializeApp(Context) was not called");
        }
        return context;
    }
}

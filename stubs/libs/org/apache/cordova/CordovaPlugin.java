/*
 * Stand-in of Cordova's CordovaPlugin for this project (see CordovaActivity): the base of a native
 * plugin the page reaches through cordova.exec. cordova is set when the plugin is created.
 */

package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    public CordovaInterface cordova;

    /** Returns whether the action is known; this base knows none. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onNewIntent(Intent intent) {
    }
}

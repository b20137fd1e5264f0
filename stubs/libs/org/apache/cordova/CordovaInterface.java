/*
 * Stand-in of Cordova's CordovaInterface for this project (see CordovaActivity): what a plugin sees
 * of its host.
 */

package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {

    Activity getActivity();
}

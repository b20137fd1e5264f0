/*
 * Stand-in of Cordova's CallbackContext for this project (see CordovaActivity). The project's
 * plugin never answers through it: the page's success or error callback follows from execute's
 * return value alone (see cordova.js).
 */

package org.apache.cordova;

public class CallbackContext {
}

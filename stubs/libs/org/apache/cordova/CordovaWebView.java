/*
 * Stand-in of Cordova's CordovaWebView for this project (see CordovaActivity). It holds the page's
 * WebView, runs the JavaScript the activity sends, and is the bridge (window.cordovaNative) through
 * which the page's cordova.js hands cordova.exec(ok, err, service, action, args) to the plugin that
 * res/xml/config.xml names for the service:
 * <feature name="service"><param name="android-package" value="plugin class"/></feature>.
 * A plugin is created on its first call.
 */

package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class CordovaWebView {

    private static final String TAG = "CordovaWebView";

    final WebView webView;
    private final CordovaInterface cordova;
    private final Map<String, String> pluginClasses = new HashMap<>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    CordovaWebView(CordovaActivity activity) {
        cordova = activity;
        try {
            XmlResourceParser xml = activity.getResources().getXml(
                    activity.getResources().getIdentifier("config", "xml", activity.getPackageName()));
            String service = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && xml.getName().equals("feature")) {
                    service = xml.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.START_TAG && xml.getName().equals("param")
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginClasses.put(service, xml.getAttributeValue(null, "value"));
                }
            }
            xml.close();
        } catch (Exception e) {
            throw new IllegalStateException("res/xml/config.xml could not be read", e);
        }
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "cordovaNative");
    }

    /** Runs the script in the page on the main thread; callable from any thread. */
    public void sendJavascript(final String statement) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(statement, null);
            }
        });
    }

    /**
     * Called by the page's cordova.exec (on the WebView's bridge thread), args being the JSON text
     * of the exec arguments array. Returns what the plugin's execute returns; false also for an
     * unknown service, arguments that are not a JSON array, or a plugin that throws.
     */
    @JavascriptInterface
    public synchronized boolean exec(String service, String action, String args) {
        try {
            CordovaPlugin plugin = plugins.get(service);
            if (plugin == null) {
                plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).getDeclaredConstructor().newInstance();
                plugin.cordova = cordova;
                plugins.put(service, plugin);
            }
            return plugin.execute(action, new JSONArray(args), new CallbackContext());
        } catch (Exception e) {
            Log.e(TAG, "cordova.exec " + service + "." + action + " failed", e);
            return false;
        }
    }

    synchronized void onNewIntent(Intent intent) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onNewIntent(intent);
        }
    }
}

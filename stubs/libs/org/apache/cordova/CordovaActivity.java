/*
 * Stand-in of Cordova's CordovaActivity for this project (the Cordova served here is built on
 * AndroidX and does not resolve under Maven). A plain Activity showing an android.webkit.WebView
 * (appView); the page's cordova.exec calls reach the plugins named in res/xml/config.xml (see
 * CordovaWebView), and the plugins see this activity as their CordovaInterface.
 */

package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CordovaActivity extends Activity implements CordovaInterface {

    protected CordovaWebView appView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appView = new CordovaWebView(this);
        setContentView(appView.webView);
    }

    public void loadUrl(String url) {
        appView.webView.loadUrl(url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        appView.onNewIntent(intent);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}

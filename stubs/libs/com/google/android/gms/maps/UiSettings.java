/*
 * Stand-in of Google Maps' UiSettings for this project: the map stand-in draws no controls, so the
 * setting is only accepted.
 */

package com.google.android.gms.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}

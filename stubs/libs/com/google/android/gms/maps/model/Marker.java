/*
 * Stand-in of Google Maps' Marker for this project: a marker kept by the GoogleMap stand-in; it is
 * visible until removed.
 */

package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private boolean visible = true;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        visible = false;
        map.removeMarker(this);
    }
}

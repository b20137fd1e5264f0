/*
 * Stand-in of Google Maps' MarkerOptions for this project: what GoogleMap.addMarker puts on the map.
 */

package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** The icon is not drawn by the stand-in, so it is not kept. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}

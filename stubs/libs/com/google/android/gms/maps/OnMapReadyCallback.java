/*
 * Stand-in of Google Maps' OnMapReadyCallback for this project (see SupportMapFragment).
 */

package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}

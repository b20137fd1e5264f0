/*
 * Stand-in of Google Maps' BitmapDescriptorFactory for this project.
 */

package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }
}

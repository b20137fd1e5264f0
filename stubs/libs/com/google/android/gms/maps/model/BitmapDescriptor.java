/*
 * Stand-in of Google Maps' BitmapDescriptor for this project: a marker icon, never drawn here.
 */

package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}

/*
 * Stand-in of Google Maps' SupportMapFragment for this project (Google Maps needs its renderer and
 * Google's servers, which are not to be had here). It shows a plain View in place of the map and
 * hands its one GoogleMap (which keeps markers and camera) to getMapAsync's callback on the main
 * thread, after the call returns, as the real map does once it is loaded.
 */

package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    map = new GoogleMap(getActivity());
                }
                callback.onMapReady(map);
            }
        });
    }
}

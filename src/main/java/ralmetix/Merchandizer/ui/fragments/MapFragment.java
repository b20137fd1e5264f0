package ralmetix.Merchandizer.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.model.RouteLocationInfo;

import java.util.ArrayList;

/**
 * The map tab of the route list: one marker, titled with the location's name, per route location
 * that has coordinates. The host hands in the located points again after each fetch.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {
    private static final String ARG_ROUTE_LOCATIONS = "ARG_ROUTE_LOCATIONS";

    private ArrayList<RouteLocationInfo> routeLocations;
    private GoogleMap map;

    public static MapFragment newInstance(ArrayList<RouteLocationInfo> routeLocations) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ROUTE_LOCATIONS, routeLocations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeLocations = getArguments().getParcelableArrayList(ARG_ROUTE_LOCATIONS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        showMarkers();
    }

    public void setRouteLocations(ArrayList<RouteLocationInfo> routeLocations) {
        this.routeLocations = routeLocations;
        showMarkers();
    }

    /**
     * Draws the markers again and points the camera at the first one; before the map is ready the
     * points are only kept.
     */
    private void showMarkers() {
        if (map == null) {
            return;
        }
        map.clear();
        LatLng first = null;
        for (RouteLocationInfo routeLocation : routeLocations) {
            LatLng position = new LatLng(routeLocation.getLocation().getLatitude(), routeLocation.getLocation().getLongitude());
            map.addMarker(new MarkerOptions().position(position).title(routeLocation.getLocation().getText()));
            if (first == null) {
                first = position;
            }
        }
        if (first != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 12));
        }
    }
}

/*
 * Shows a Google map on which the user taps a point, reverse-geocodes it in the background and
 * returns the chosen address to the calling activity. onCreate asks for the map asynchronously,
 * and onMapReady stores it and attaches the click listeners, so map taps only arrive after the map
 * exists. Each tap, or the reset button, runs GetAddressAsyncTask, which clears and refills the
 * shared locationAddress field and then updates the address text and the marker on the main
 * thread. submit finishes with locationAddress as the result, or asks for confirmation when it is
 * null. Every resume also checks that a location provider is on and otherwise offers the system
 * settings.
 */
package ralmetix.Merchandizer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.Merchandizer.R;

import java.io.IOException;
import java.util.List;

public class ScreenMap extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener {
    /**
     * Null until onMapReady runs; resetLocation checks it before use.
     */
    private GoogleMap googleMap = null;
    /**
     * Result handed back by submit: the geocoder's first match, a coordinate-only Address when the
     * geocoder finds nothing, or null while a lookup is running or after it failed.
     */
    private Address locationAddress;
    /**
     * Marker for the last geocoded tap, removed on the next tap; a tap that yields no address gets
     * no marker.
     */
    public Marker currentMarker = null;
    public TextView address;
    private LocationManager locationManager;

    /**
     * Managed dialog ids used by onCreateDialog; the progress dialog lives from the task's
     * onPreExecute until its onPostExecute.
     */
    private static final int DIALOG_GET_ADDRESS = 34;
    private static final int DIALOG_NO_ADDRESS = 354;

    /**
     * Result extra key; the value is the Address (a Parcelable) and may be null when the user
     * confirmed leaving without one.
     */
    public static final String EXTRA_LOCATION = "EXTRA_LOCATION";


    /**
     * Builds the legacy managed dialogs: a progress dialog for the lookup, and a confirmation
     * whose OK finishes with the current, possibly null, address while Cancel only closes it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_GET_ADDRESS:
                dialog = DisplayablesHelper.createProgressDialog(this, getString(R.string.WAIT_PROMPT), getString(R.string.SEARCH_ADDRESS_MESSAGE), true);
                break;
            case DIALOG_NO_ADDRESS:
                dialog = DisplayablesHelper.createConfirmationDialogOkCancel(this,
                        getString(R.string.confirm),
                        getString(R.string.DIALOG_CONFIRM_NO_LOCATION),

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResultAndFinish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        address = (TextView) findViewById(R.id.address);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later on the main thread; until then googleMap stays null and no
        // map listeners exist.
        mapFragment.getMapAsync(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // The my-location layer enabled here supplies the fix that resetLocation reads through
        // getMyLocation.
        googleMap.setMyLocationEnabled(true);
        this.googleMap = googleMap;
        initListeners();
    }

    private void initListeners() {
        if (googleMap != null) {
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnMapLongClickListener(this);
            googleMap.setOnMapClickListener(this);
        }
    }

    /**
     * Returning false keeps the map's default marker behaviour, so a tap on the marker shows its
     * title and does not start a new lookup.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The old marker goes before the lookup starts, so at most one marker is shown at a time.
        if (currentMarker != null && currentMarker.isVisible()) {
            currentMarker.remove();
        }
        GetAddressAsyncTask task = new GetAddressAsyncTask(latLng);
        task.execute();
    }

    public void reset(View v) {
        resetLocation();
    }

    /**
     * Button handler: without an address the user must confirm before the activity finishes with
     * an empty result.
     */
    public void submit(View v) {

        if (locationAddress != null) {
            setResultAndFinish();
        } else {
            showDialog(DIALOG_NO_ADDRESS);
        }
    }

    /**
     * Always reports RESULT_OK, even when locationAddress is null after the no-address
     * confirmation.
     */
    private void setResultAndFinish() {
        Intent locationIntent = new Intent();
        locationIntent.putExtra(EXTRA_LOCATION, locationAddress);
        setResult(RESULT_OK, locationIntent);
        finish();
    }

    /**
     * Moves the camera to the device's current fix at zoom 16 and then runs the same path as a tap
     * on that point; with no map or no fix it only shows a toast.
     */
    private void resetLocation() {
        Location location = googleMap != null ? googleMap.getMyLocation() : null;
        if (location != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
            onMapClick(new LatLng(location.getLatitude(), location.getLongitude()));
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_location_found), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Joins the address lines with a newline after the first line and commas between the others:
     * lines "A", "B", "C" give "A\nB,C". With no lines, where the index is -1, the loop is skipped
     * and the empty result makes the caller show coordinates instead.
     */
    private String getAddressString(Address address) {
        StringBuilder builder = new StringBuilder();
        try {
            int addresLineIndex = address.getMaxAddressLineIndex();
            for (int i = 0; i <= addresLineIndex; i++) {
                if (i == 0) {
                    builder.append(address.getAddressLine(i)).append("\n");
                } else {
                    builder.append(address.getAddressLine(i));
                    if (i != addresLineIndex) {
                        builder.append(",");
                    }
                }

            }
        } catch (Exception ex) {
            // On an exception, whatever text was built up to that point is still returned.
            ex.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Reverse-geocodes one point off the main thread and shows the outcome; onPreExecute and
     * onPostExecute run on the main thread around doInBackground.
     */
    private class GetAddressAsyncTask extends AsyncTask<Void, Void, Address> {

        private LatLng latLng;

        public GetAddressAsyncTask(LatLng latLng) {
            this.latLng = latLng;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(DIALOG_GET_ADDRESS);

        }

        @Override
        protected void onPostExecute(Address result) {
            // removeDialog instead of dismiss makes the next showDialog build a fresh progress
            // dialog.
            removeDialog(DIALOG_GET_ADDRESS);
            super.onPostExecute(result);
            if (result != null) {

                String addresss = getAddressString(result);
                // A match without address lines shows as "Lat: …\nLng:…" but still gets a marker,
                // titled with the empty string.
                if (TextUtils.isEmpty(addresss)) {
                    address.setText("Lat: " + latLng.latitude + "\nLng:" + latLng.longitude);
                } else {
                    address.setText(addresss);
                }

                MarkerOptions options = new MarkerOptions().position(latLng);
                options.title(addresss);
                options.icon(BitmapDescriptorFactory.defaultMarker());
                currentMarker = googleMap.addMarker(options);

            } else if (latLng != null) {
                // When no match is found, the tapped coordinates are wrapped in an Address in the
                // device locale, so submit still has something to return.
                address.setText("Lat: " + latLng.latitude + "\nLng:" + latLng.longitude);
                locationAddress = new Address(getResources().getConfiguration().locale);
                locationAddress.setLatitude(latLng.latitude);
                locationAddress.setLongitude(latLng.longitude);

            } else {
                address.setText("");
                currentMarker = null;
            }
        }

        /**
         * Returns the field, cleared first: when the geocoder finds nothing, null comes back and
         * onPostExecute falls back to the tapped coordinates.
         */
        @Override
        protected Address doInBackground(Void... params) {
            locationAddress = null;
            Geocoder geocoder = new Geocoder(getApplicationContext());
            try {
                // Asks for at most one result; an IOException leaves locationAddress null and so
                // leads to the coordinate fallback.
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    locationAddress = addresses.get(0);
                    if (locationAddress.getMaxAddressLineIndex() > 0) {
                        locationAddress.getAddressLine(0);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return locationAddress;
        }
    }

    /**
     * Returns false only when both the GPS and the network provider report disabled; a provider
     * whose check throws counts as disabled.
     */
    private boolean AreProvidersEnabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        boolean enabled = true;
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        if (!gps_enabled && !network_enabled) {
            enabled = false;
        }

        return enabled;
    }

    /**
     * Runs on every resume, so returning from the settings screen checks the providers again and
     * prompts again if both are still off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!AreProvidersEnabled()) {
            enableGpsPrompt();
        }
    }

    private void enableGpsPrompt() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.disabled_location_services_title));
        dialog.setMessage(getString(R.string.disabled_location_services_message));
        dialog.setPositiveButton(getString(R.string.location_service_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                // Opens the system location settings; the user comes back through onResume.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100);
            }
        });
        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.dismiss();
            }
        });
        dialog.show();
    }
}

package ralmetix.AndroidHelper.location;

import android.location.Location;

/**
 * Receives the location fixes a LocationDataProvider accepts.
 */
public interface LocationUpdateListener {

    void onLocationChanged(Location location);
}

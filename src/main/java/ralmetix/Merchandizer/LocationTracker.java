/*
 * Filters incoming location fixes by accuracy and queues the good ones for upload. A fix within
 * the limit goes to sendLocationInfo, which wraps it in a DeviceGeoInfo, turns it into JSON and
 * adds it to the shared CommonHelper.queueManager. A coarser fix instead asks CommonHelper for one
 * more fix, which comes back through onLocationChanged.
 */
package ralmetix.Merchandizer;

import android.content.Context;
import android.location.Location;

import ralmetix.AndroidHelper.location.LocationUpdateListener;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Merchandizer.webservice.GsonUtils;

import java.util.Date;
import java.util.UUID;

public class LocationTracker implements LocationUpdateListener {

	private Context context;
	
	private Integer accuracy;
	
	public LocationTracker(Context ctx, Integer desiredAccuracy) {
		this.context = ctx;
		this.accuracy = desiredAccuracy;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Fixes without an accuracy value are dropped, and no new fix is requested for them. With
		// a limit of 50, an accuracy of 35.5 is queued and 80 requests a new fix. Because the test
		// is <=, exactly 50 is accepted.
		if (location.hasAccuracy()) {
			float currentAccuracy = location.getAccuracy();
			
			if (currentAccuracy <= this.accuracy) 
				sendLocationInfo(location);				
			else 
				CommonHelper.requestSingleLocationFix(context);			
		}
	}

	private boolean sendLocationInfo(Location currentLocation) {
		boolean res = false; 	
		
		try {
			try {
				Date fixTime = new Date(currentLocation.getTime());
				Date currentTime = new Date();
					
				DeviceGeoInfo gi = new DeviceGeoInfo(
						UUID.randomUUID(),
						currentLocation.getAccuracy(),
						currentLocation.getAltitude(),
						currentLocation.getBearing(),
						currentLocation.getLatitude(),
						currentLocation.getLongitude(),
						currentLocation.getSpeed(),
						fixTime,
						currentTime,
						0);
					
				gi.setUserID(CommonHelper.getUserId());
				
				// With no queue manager nothing is queued, yet true is still returned. Only an
				// exception gives false, and onLocationChanged ignores the result.
				if (CommonHelper.queueManager != null) {
					String geoInfoPayload = GsonUtils.createGson().toJson(gi);
					
					QueueItem qi = new QueueItem(
							CommonHelper.getCompanyName(), 
							geoInfoPayload, 
							50, 
							new Date(), 
							null, 
							MerchandizerQueueManager.GEO_LOCATION_TYPE,
							false);
					
					CommonHelper.queueManager.addToQueue(qi);					
				}
				
				res = true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		finally {
			
		}
			
		return res;
	}	
}

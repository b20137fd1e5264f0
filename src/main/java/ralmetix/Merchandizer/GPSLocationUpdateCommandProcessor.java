/*
 * For each accepted command, registers one listener with both the GPS and the network provider on
 * the main looper. The first fix to arrive unregisters it and becomes a DeviceGeoInfo queued for
 * upload. Commands that are not device-made also get a response, the coordinates as text, through
 * the receiver's notifier. If neither provider delivers a fix, nothing is sent.
 */
package ralmetix.Merchandizer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.cache.CommandProcessor;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Merchandizer.webservice.GsonUtils;

import java.util.Date;
import java.util.UUID;

/**
 * Handles the requests for the current position, from the server (type 50) or from the device
 * (a send-location task, a check-in): the next fix goes to the server as a position of the
 * command's event type, under the task's geo info ID when the command carries one.
 */
public class GPSLocationUpdateCommandProcessor implements CommandProcessor {
	private Context context;
	private UUID employeeID;
	private String companyName;

	public GPSLocationUpdateCommandProcessor(Context context, UUID employeeID, String companyName) {
		this.context = context;
		this.employeeID = employeeID;
		this.companyName = companyName;
	}

	@Override
	public void handleCommand(final Command command) {
		// Only commands not made on the device get the notifier, so a send-location task's fix is
		// queued without a command response.
		if (command.getCommandType() != CommonHelper.CommandType.COMMAND_MOBILE_GENERATED) {
			command.setCommandHandlingFinishedListener(CommandReceiver.getInstance().new CommandHandlingFinishedNotifier());
		}
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		LocationListener listener = new LocationListener() {
			// Both providers share this listener, so two fixes can arrive before removeUpdates
			// takes effect. The flag keeps it to one send.
			private boolean sent;

			@Override
			public void onLocationChanged(Location location) {
				// One removeUpdates call detaches the listener from both providers, since the same
				// object was registered with each.
				locationManager.removeUpdates(this);
				if (!sent) {
					sent = true;
					sendLocation(command, location);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			// A provider that is unknown or not permitted throws here. It is skipped so the other
			// can still deliver.
			try {
				locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void sendLocation(Command command, Location location) {
		UUID geoInfoID = UUID.randomUUID();
		// A send-location task reuses its geo info's ID. Any other command, or a task without geo
		// info, keeps the fresh random ID.
		if (command instanceof CommandGPSTaskSendLocation && ((CommandGPSTaskSendLocation) command).getGeoInfo() != null) {
			geoInfoID = ((CommandGPSTaskSendLocation) command).getGeoInfo().getDeviceGeoInfoID();
		}
		DeviceGeoInfo geoInfo = new DeviceGeoInfo(geoInfoID, location.getAccuracy(), location.getAltitude(),
				location.getBearing(), location.getLatitude(), location.getLongitude(), location.getSpeed(),
				new Date(location.getTime()), new Date(), command.getEventType());
		geoInfo.setUserID(employeeID);
		CommonHelper.getDBManager(context).insertQueueItem(new QueueItem(companyName,
				GsonUtils.createGson().toJson(geoInfo), 50, new Date(), null, MerchandizerQueueManager.GEO_LOCATION_TYPE, false));
		// This is null for device-made commands unless a listener was set on them elsewhere, and
		// in that case no response is queued.
		if (command.getCommandHandlingFinishedListener() != null) {
			CommandResponse response = new CommandResponse();
			response.setCompanyName(companyName);
			response.setEmployeeID(employeeID);
			response.setResponseCurrentValue(location.getLatitude() + "," + location.getLongitude());
			command.getCommandHandlingFinishedListener().onCommandHandlingFinished(command, response);
		}
	}

	@Override
	public boolean canHandleCommand(Command command) {
		return command instanceof CommandGPSGetCurrentLocation || command instanceof CommandGPSTaskSendLocation;
	}
}

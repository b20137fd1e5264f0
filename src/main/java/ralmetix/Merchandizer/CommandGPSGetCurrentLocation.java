/*
 * Command asking for the device's current position, handled by GPSLocationUpdateCommandProcessor.
 * It carries an accuracy value marked @Expose for Gson.
 */
package ralmetix.Merchandizer;

import com.google.gson.annotations.Expose;

import ralmetix.AndroidHelper.cache.Command;

public class CommandGPSGetCurrentLocation extends Command {
	@Expose
	private int gPSAccuracy;

	public CommandGPSGetCurrentLocation() {
		super(CommonHelper.CommandType.COMMAND_GET_CURRENT_LOCATION);
	}

	public int getGPSAccuracy() {
		return gPSAccuracy;
	}

	public void setGPSAccuracy(int gPSAccuracy) {
		this.gPSAccuracy = gPSAccuracy;
	}
}

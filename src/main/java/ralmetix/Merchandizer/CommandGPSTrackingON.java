/*
 * Payload-free command that GPSTrackingOnCommandProcessor treats as switching tracking on.
 */
package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandGPSTrackingON extends Command {

	public CommandGPSTrackingON() {
		super(CommonHelper.CommandType.COMMAND_GPS_TRACKING_ON);
	}
}

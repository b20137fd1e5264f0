/*
 * Payload-free command that GPSTrackingOnCommandProcessor treats as switching tracking off.
 */
package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandGPSTrackingOFF extends Command {

	public CommandGPSTrackingOFF() {
		super(CommonHelper.CommandType.COMMAND_GPS_TRACKING_OFF);
	}
}

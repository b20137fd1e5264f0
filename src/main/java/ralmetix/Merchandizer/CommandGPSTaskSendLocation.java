package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

/**
 * Made on the device by a send-location task: the position goes out under the task's geo info.
 */
public class CommandGPSTaskSendLocation extends Command {
	private DeviceGeoInfo geoInfo;

	public CommandGPSTaskSendLocation() {
		super(CommonHelper.CommandType.COMMAND_MOBILE_GENERATED);
	}

	public DeviceGeoInfo getGeoInfo() {
		return geoInfo;
	}

	public void setGeoInfo(DeviceGeoInfo geoInfo) {
		this.geoInfo = geoInfo;
	}
}

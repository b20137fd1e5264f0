package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandGPSTrackingOFF extends Command {

	public CommandGPSTrackingOFF() {
		super(70);
	}
}

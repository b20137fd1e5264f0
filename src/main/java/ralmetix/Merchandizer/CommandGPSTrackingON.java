package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandGPSTrackingON extends Command {

	public CommandGPSTrackingON() {
		super(60);
	}
}

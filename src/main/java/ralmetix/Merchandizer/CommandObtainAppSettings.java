package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandObtainAppSettings extends Command {

	public CommandObtainAppSettings() {
		super(120);
	}
}

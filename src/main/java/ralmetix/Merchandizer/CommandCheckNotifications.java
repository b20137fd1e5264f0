package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandCheckNotifications extends Command {

	public CommandCheckNotifications() {
		super(0);
	}
}

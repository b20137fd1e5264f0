package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandRefreshLocations extends Command {

	public CommandRefreshLocations() {
		super(130);
	}
}

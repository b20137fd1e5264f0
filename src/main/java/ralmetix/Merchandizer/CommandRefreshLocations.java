/*
 * Command with no payload, set apart only by its refresh-locations type.
 */
package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandRefreshLocations extends Command {

	public CommandRefreshLocations() {
		super(CommonHelper.CommandType.COMMAND_REFRESH_LOCATIONS);
	}
}

/*
 * Command without payload, set apart only by its check-notifications command type.
 */
package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandCheckNotifications extends Command {

	public CommandCheckNotifications() {
		super(CommonHelper.CommandType.COMMAND_CHECK_NOTIFICATIONS);
	}
}

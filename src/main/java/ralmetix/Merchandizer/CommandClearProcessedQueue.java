/*
 * Payload-free command that ClearQueueCommandProcessor reads as deleting processed queue items.
 */
package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandClearProcessedQueue extends Command {

	public CommandClearProcessedQueue() {
		super(CommonHelper.CommandType.COMMAND_CLEAR_PROCESSED_QUEUE);
	}
}

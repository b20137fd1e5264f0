/*
 * Payload-free command that ClearQueueCommandProcessor reads as deleting unprocessed queue items.
 */
package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandClearUnprocessedQueue extends Command {

	public CommandClearUnprocessedQueue() {
		super(CommonHelper.CommandType.COMMAND_CLEAR_UNPROCESSED_QUEUE);
	}
}

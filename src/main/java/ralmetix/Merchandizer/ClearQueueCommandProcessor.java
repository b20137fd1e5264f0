/*
 * Answers the two clear-queue commands by deleting the queue items whose processed column matches
 * the command, then reporting how many were removed. As with the other processors, the response
 * carries company and employee and reaches the server through the receiver's notifier. An
 * exception's message replaces the count.
 */
package ralmetix.Merchandizer;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.cache.CommandProcessor;
import ralmetix.AndroidHelper.queue.QueueItem;

import java.util.UUID;

/**
 * Handles the commands that delete the sent (processed) or the waiting (unprocessed) queue items;
 * answers the number of items removed.
 */
public class ClearQueueCommandProcessor implements CommandProcessor {
	private Context context;
	private UUID employeeID;
	private String companyName;

	public ClearQueueCommandProcessor(Context context, UUID employeeID, String companyName) {
		this.context = context;
		this.employeeID = employeeID;
		this.companyName = companyName;
	}

	@Override
	public void handleCommand(Command command) {
		command.setCommandHandlingFinishedListener(CommandReceiver.getInstance().new CommandHandlingFinishedNotifier());
		CommandResponse response = new CommandResponse();
		response.setCompanyName(companyName);
		response.setEmployeeID(employeeID);
		try {
			DeleteBuilder<QueueItem, Integer> delete = CommonHelper.getDBManager(context).getQueueItemDao().deleteBuilder();
			// The processed-queue command matches processed = true. The unprocessed one, the only
			// other type canHandleCommand accepts, matches false.
			delete.where().eq("processed", command instanceof CommandClearProcessedQueue);
			response.setResponseCurrentValue(String.valueOf(delete.delete()));
		} catch (Exception ex) {
			ex.printStackTrace();
			// The message, which may be null, is sent instead of a count.
			response.setResponseCurrentValue(ex.getMessage());
		}
		command.getCommandHandlingFinishedListener().onCommandHandlingFinished(command, response);
	}

	@Override
	public boolean canHandleCommand(Command command) {
		return command instanceof CommandClearProcessedQueue || command instanceof CommandClearUnprocessedQueue;
	}
}

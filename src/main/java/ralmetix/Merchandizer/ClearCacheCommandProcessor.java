/*
 * Answers a clear-cache command by deleting every row of the cache item table and reporting how
 * many went. The response carries the processor's company and employee and is passed to the
 * receiver's notifier, which queues it for the server. On failure, the exception message takes the
 * place of the count.
 */
package ralmetix.Merchandizer;

import android.content.Context;

import com.j256.ormlite.table.TableUtils;

import ralmetix.AndroidHelper.cache.CacheItem;
import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.cache.CommandProcessor;

import java.util.UUID;

/**
 * Handles the command that empties the web-service cache; answers the number of items removed.
 */
public class ClearCacheCommandProcessor implements CommandProcessor {
	private Context context;
	private UUID employeeID;
	private String companyName;

	public ClearCacheCommandProcessor(Context context, UUID employeeID, String companyName) {
		this.context = context;
		this.employeeID = employeeID;
		this.companyName = companyName;
	}

	@Override
	public void handleCommand(Command command) {
		// The listener must be set here, because the last step of handleCommand reads it back to
		// deliver the response.
		command.setCommandHandlingFinishedListener(CommandReceiver.getInstance().new CommandHandlingFinishedNotifier());
		CommandResponse response = new CommandResponse();
		response.setCompanyName(companyName);
		response.setEmployeeID(employeeID);
		try {
			int deleted = TableUtils.clearTable(CommonHelper.getDBManager(context).getConnectionSource(), CacheItem.class);
			response.setResponseCurrentValue(String.valueOf(deleted));
		} catch (Exception ex) {
			ex.printStackTrace();
			response.setResponseCurrentValue(ex.getMessage());
		}
		command.getCommandHandlingFinishedListener().onCommandHandlingFinished(command, response);
	}

	@Override
	public boolean canHandleCommand(Command command) {
		return command instanceof CommandClearCache;
	}
}

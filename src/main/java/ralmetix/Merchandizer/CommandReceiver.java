package ralmetix.Merchandizer;

import android.content.Context;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.cache.CommandHandlingFinishedListener;
import ralmetix.AndroidHelper.cache.CommandProcessor;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.db.CommandResponseQueueWrapper;
import ralmetix.Merchandizer.db.MerchandizerQueueManager;
import ralmetix.Merchandizer.webservice.GsonUtils;

import java.util.Date;
import java.util.Vector;

/**
 * Hands each command, from the server or made on the device, to every registered processor that
 * can handle it. A processor's response goes back to the server through the send queue.
 */
public class CommandReceiver {
	private static CommandReceiver instance;
	private Vector<CommandProcessor> commandProcessors;
	private Context context;

	public static synchronized CommandReceiver getInstance() {
		if (instance == null) {
			instance = new CommandReceiver();
		}
		return instance;
	}

	public static synchronized void stop() {
		instance = null;
	}

	public synchronized void addCommandProcessor(CommandProcessor commandProcessor) {
		if (commandProcessors == null) {
			commandProcessors = new Vector<CommandProcessor>();
		}
		commandProcessors.add(commandProcessor);
	}

	/**
	 * @return the registered processors, or null when there are none
	 */
	public synchronized Vector<CommandProcessor> getCommandProcessors() {
		return commandProcessors;
	}

	public synchronized void removeAllCommandProcessors() {
		commandProcessors = null;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void onCommandsReceived(Command[] commands) {
		Vector<CommandProcessor> processors;
		synchronized (this) {
			if (commandProcessors == null) {
				return;
			}
			processors = new Vector<CommandProcessor>(commandProcessors);
		}
		for (Command command : commands) {
			if (command == null) {
				continue;
			}
			for (CommandProcessor processor : processors) {
				if (processor.canHandleCommand(command)) {
					processor.handleCommand(command);
				}
			}
		}
	}

	/**
	 * Queues a handled command's response (item type 14) for the server.
	 */
	public class CommandHandlingFinishedNotifier implements CommandHandlingFinishedListener<CommandResponse> {
		@Override
		public void onCommandHandlingFinished(Command command, CommandResponse response) {
			CommandResponseQueueWrapper wrapper = new CommandResponseQueueWrapper(response.getEmployeeID(), command.getID(), response);
			QueueItem item = new QueueItem(response.getCompanyName(), GsonUtils.createGson().toJson(wrapper), 50,
					new Date(), null, MerchandizerQueueManager.COMMAND_RESPONSE_TYPE, false);
			CommonHelper.getDBManager(context).insertQueueItem(item);
		}
	}
}

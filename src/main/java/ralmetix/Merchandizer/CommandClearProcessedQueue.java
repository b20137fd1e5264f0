package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandClearProcessedQueue extends Command {

	public CommandClearProcessedQueue() {
		super(90);
	}
}

package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandClearUnprocessedQueue extends Command {

	public CommandClearUnprocessedQueue() {
		super(80);
	}
}

package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandClearCache extends Command {

	public CommandClearCache() {
		super(100);
	}
}

/*
 * Payload-free command carrying the clear-cache type, which ClearCacheCommandProcessor handles.
 */
package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandClearCache extends Command {

	public CommandClearCache() {
		super(CommonHelper.CommandType.COMMAND_CLEAR_CACHE);
	}
}

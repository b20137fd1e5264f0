/*
 * Payload-free command that GetAppSettingsCommandProcessor answers with every app setting as JSON.
 */
package ralmetix.Merchandizer;

import ralmetix.AndroidHelper.cache.Command;

public class CommandObtainAppSettings extends Command {

	public CommandObtainAppSettings() {
		super(CommonHelper.CommandType.COMMAND_OBTAIN_APP_SETTINGS);
	}
}

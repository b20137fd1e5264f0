/*
 * Command naming one setting. Its exposed settingName has a getter but no setter in this class.
 */
package ralmetix.Merchandizer;

import com.google.gson.annotations.Expose;

import ralmetix.AndroidHelper.cache.Command;

public class CommandObtainSetting extends Command {
	@Expose
	private String settingName;

	public CommandObtainSetting() {
		super(CommonHelper.CommandType.COMMAND_OBTAIN_SETTING);
	}

	public String getSettingName() {
		return settingName;
	}
}

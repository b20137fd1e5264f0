package ralmetix.Merchandizer;

import com.google.gson.annotations.Expose;

import ralmetix.AndroidHelper.cache.Command;

/**
 * Sets a preference; valueType is 10 string, 20 integer, 30 boolean, and hasForceCreate writes a
 * setting that the device does not have yet.
 */
public class CommandSetSetting extends Command {
	@Expose
	private String settingName;
	@Expose
	private String value;
	@Expose
	private int valueType;
	@Expose
	private boolean hasForceCreate;

	public CommandSetSetting() {
		super(CommonHelper.CommandType.COMMAND_SET_SETTING);
	}

	public String getSettingName() {
		return settingName;
	}

	public String getValue() {
		return value;
	}

	public int getValueType() {
		return valueType;
	}

	public boolean isHasForceCreate() {
		return hasForceCreate;
	}
}

/*
 * Reads and writes SharedPreferences entries on command and answers each command with the
 * setting's previous and current values. A read looks up the value by the type registered in
 * CommonHelper.preferencesTypes and falls back to a string read. A write uses the registered type
 * when there is one. Otherwise it changes only a key that already exists or that the command
 * forces into being, takes the type from the command and checks it against the type of the stored
 * value. Both paths end by passing the response to the command's finished listener.
 */
package ralmetix.Merchandizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.cache.CommandProcessor;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;

import java.util.Map;
import java.util.UUID;

public class SettingCommandProcessor implements CommandProcessor {
	public static final String SETTING_WEB_SERVICE_URL = "webserverAddress";
	public static final String SETTING_WEB_SERVICE_ERROR_URL = "errorWebServerUrl";
	public static final String SETTING_SEND_DEVICE_INFO = "sendDeviceInfo";
	public static final String SETTING_COMPANY = "CompanyName";
	public static final String SETTING_GPS_ACCURACY = "gpsAccuracy";
	public static final String SETTING_GPS_TRACKING_UPDATE_INTERVAL = "gpsTrackingUpdateInterval";
	public static final String SETTING_GPS_EVENT_DRIVEN_TRACKING = "eventTriggeredTrackingEnabled";
	private Context context;
	private String companyName;
	private UUID employeeID;

	public SettingCommandProcessor(Context appContext, String companyNmae, UUID employeeID) {
		this.context = appContext;
		this.companyName = companyNmae;
		this.employeeID = employeeID;
	}

	@Override
	public void handleCommand(Command command) {

		// Attached before any work, so the listener called at the end of this method is set.
		command.setCommandHandlingFinishedListener(CommandReceiver.getInstance().new CommandHandlingFinishedNotifier());
		CommandResponse response = new CommandResponse();
		response.setCompanyName(this.companyName);
		response.setEmployeeID(this.employeeID);
		if (command instanceof CommandObtainSetting) {
			// A null or unregistered setting name falls through to a string read; String.valueOf
			// turns a null result into the text "null" in the response.
			Object currentValue = null;
				if (CommonHelper.preferencesTypes != null && ((CommandObtainSetting) command).getSettingName() != null
						&& CommonHelper.preferencesTypes.containsKey(((CommandObtainSetting) command).getSettingName())) {

					// 10 = string, 20 = integer, 30 = boolean
					switch (CommonHelper.preferencesTypes.get(((CommandObtainSetting) command).getSettingName())) {
					case CommonHelper.PreferenceType.PREFERENCE_STRING:
						currentValue = PreferenceHelper.getPreferenceStringValue(context, ((CommandObtainSetting) command).getSettingName());
						break;
					case CommonHelper.PreferenceType.PREFERENCE_INTEGER:
						currentValue = PreferenceHelper.getPreferenceIntegerValue(context, ((CommandObtainSetting) command).getSettingName());
						break;
					case CommonHelper.PreferenceType.PREFERENCE_BOOLEAN:
						currentValue = PreferenceHelper.getPreferenceBooleanValue(context, ((CommandObtainSetting) command).getSettingName());
						break;
					default:
						currentValue = PreferenceHelper.getPreferenceStringValue(context, ((CommandObtainSetting) command).getSettingName());
						break;

					}

				}
				else {
					currentValue = PreferenceHelper.getPreferenceStringValue(context, ((CommandObtainSetting) command).getSettingName());
				}

			response.setResponseCurrentValue(String.valueOf(currentValue));
		}

		if (command instanceof CommandSetSetting) {
			Object previousValue = null;
			// The new value always arrives as text and is parsed into the target type below.
			String currentValue = ((CommandSetSetting) command).getValue();

			if (CommonHelper.preferencesTypes != null && CommonHelper.preferencesTypes.containsKey(((CommandSetSetting) command).getSettingName())) {
				switch (CommonHelper.preferencesTypes.get(((CommandSetSetting) command).getSettingName())) {
				case CommonHelper.PreferenceType.PREFERENCE_STRING:
					previousValue = PreferenceHelper.getPreferenceStringValue(context, ((CommandSetSetting) command).getSettingName());
					PreferenceHelper.editPreference(context, ((CommandSetSetting) command).getSettingName(), currentValue);
					break;
				case CommonHelper.PreferenceType.PREFERENCE_INTEGER:
					previousValue = PreferenceHelper.getPreferenceIntegerValue(context, ((CommandSetSetting) command).getSettingName());
					try {
						// A value that is not an integer, e.g. "abc", goes to the error file
						// logger, and the reported current value falls back to the previous one,
						// so the response shows no change.
						PreferenceHelper.editPreference(context, ((CommandSetSetting) command).getSettingName(), Integer.parseInt(currentValue));
					} catch (NumberFormatException ex) {
						CommonHelper.getErrorFileLogger(this.context).onExceptionOccured(ex);
						currentValue = String.valueOf(previousValue);
					}
					break;
				case CommonHelper.PreferenceType.PREFERENCE_BOOLEAN:
					previousValue = PreferenceHelper.getPreferenceBooleanValue(context, ((CommandSetSetting) command).getSettingName());
					// Boolean.parseBoolean gives true only for "true" in any letter case; any
					// other text, such as "yes", stores false.
					PreferenceHelper.editPreference(context, ((CommandSetSetting) command).getSettingName(), Boolean.parseBoolean(currentValue));
					break;
				default:
					previousValue = PreferenceHelper.getPreferenceBooleanValue(context, ((CommandSetSetting) command).getSettingName());
					PreferenceHelper.editPreference(context, ((CommandSetSetting) command).getSettingName(), currentValue);
					break;
				}
				response.setResponsePreviousValue(String.valueOf(previousValue));
				response.setResponseCurrentValue(currentValue);
			}
			else {

				try {

					// For unregistered keys, the existence check and the force-create flag decide
					// whether anything is written. If neither holds, previousValue stays null, and
					// the response reports "null" as previous with the requested value as current.
					boolean exists = PreferenceHelper.preferenceExist(PreferenceManager.getDefaultSharedPreferences(context), ((CommandSetSetting) command).getSettingName());

					if (exists || ((CommandSetSetting) command).isHasForceCreate()) {

						// The stored value's type guards each typed write: an existing key is
						// overwritten only when the command's value type matches it, while a new
						// key takes whatever type the command names.
						int type = this.getPreferenceType(context, ((CommandSetSetting) command).getSettingName());

						switch (((CommandSetSetting) command).getValueType()) {

						case CommonHelper.PreferenceType.PREFERENCE_INTEGER:

							previousValue = PreferenceHelper.getPreferenceIntegerValue(context, ((CommandSetSetting) command).getSettingName());
							if (type == CommonHelper.PreferenceType.PREFERENCE_INTEGER || !exists) {
								// Unlike the registered-integer case, a bad integer here is not
								// caught locally. The outer catch logs it, and the response is
								// sent without previous or current values.
								PreferenceHelper.editPreference(context, ((CommandSetSetting) command).getSettingName(), Integer.parseInt(currentValue));
							}
							break;

						case CommonHelper.PreferenceType.PREFERENCE_STRING:
							previousValue = PreferenceHelper.getPreferenceStringValue(context, ((CommandSetSetting) command).getSettingName());
							if (type == CommonHelper.PreferenceType.PREFERENCE_STRING || !exists) {
								PreferenceHelper.editPreference(context, ((CommandSetSetting) command).getSettingName(), currentValue);
							}
							break;

						case CommonHelper.PreferenceType.PREFERENCE_BOOLEAN:

							previousValue = PreferenceHelper.getPreferenceBooleanValue(context, ((CommandSetSetting) command).getSettingName());
							if (type == CommonHelper.PreferenceType.PREFERENCE_BOOLEAN || !exists) {
								PreferenceHelper.editPreference(context, ((CommandSetSetting) command).getSettingName(), Boolean.parseBoolean(currentValue));
							}
							break;

						default:
							previousValue = PreferenceHelper.getPreferenceBooleanValue(context, ((CommandSetSetting) command).getSettingName());
							PreferenceHelper.editPreference(context, ((CommandSetSetting) command).getSettingName(), currentValue);
							break;

						}

					}

					response.setResponsePreviousValue(String.valueOf(previousValue));
					response.setResponseCurrentValue(currentValue);
				} catch (Exception ex) {
					ex.printStackTrace();

					CommonHelper.getErrorFileLogger(this.context).onExceptionOccured(ex);

				}

			}
		}

		// Reached after both branches, so reads, writes and any other command all get an answer;
		// for other commands the response carries only company and employee.
		command.getCommandHandlingFinishedListener().onCommandHandlingFinished(command, response);

	}

	/**
	 * Returns the type code of the stored value whose key matches settingKey ignoring case. It
	 * returns 0 when no key matches or when the value is not a String, Boolean or Integer, e.g. a
	 * stored Long. 0 matches none of the typed checks in handleCommand, so an existing key of that
	 * kind is not overwritten by the typed cases.
	 */
	private int getPreferenceType(Context context, String settingKey) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Map<String, ?> prefsMap = settings.getAll();
		for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(settingKey)) {

				// type of the stored value
				if (entry.getValue() instanceof String) {
					return CommonHelper.PreferenceType.PREFERENCE_STRING;
				}
				else {
					if (entry.getValue() instanceof Boolean) {
						return CommonHelper.PreferenceType.PREFERENCE_BOOLEAN;
					}
					else {
						if (entry.getValue() instanceof Integer) {
							return CommonHelper.PreferenceType.PREFERENCE_INTEGER;
						}
					}
				}

			}
		}

		return 0;
	}

	@Override
	public boolean canHandleCommand(Command command) {
		// Both setting command kinds share this processor; handleCommand checks the concrete type
		// again to pick the branch.
		return command instanceof CommandObtainSetting || command instanceof CommandSetSetting;
	}

}

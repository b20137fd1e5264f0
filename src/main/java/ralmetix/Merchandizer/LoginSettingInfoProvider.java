/*
 * Copies three known server login settings into preferences. Keys match case-insensitively; the
 * unlisted-surveys value is stored as text and the two task flags as booleans. A null or empty
 * settings array instead resets both task flags to false. Any exception is printed and handed to
 * the error file logger.
 */
package ralmetix.Merchandizer;

import android.content.Context;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.model.LoginSettingInfo;

public class LoginSettingInfoProvider {
	
	public static String SurveysTagsUnlisted = "Surveys.Tags.Unlisted";
	public static String TasksDisabled = "Flow.Tasks.Disabled";
	public static String EmployeeTasksDisabled = "Flow.Tasks.Employee.Disabled";
	
	public static void parseLoginSettings(Context ctx, LoginSettingInfo[] loginSettingInfo) {
		try {
			if (loginSettingInfo != null) {
				for (LoginSettingInfo currentSetting : loginSettingInfo) {
					// keep unlisted surveys tag
					if (currentSetting.getKey().equalsIgnoreCase(SurveysTagsUnlisted)) {
						// The preference key written is the received key with its own letter case,
						// not the constant's.
						PreferenceHelper.editPreference(ctx, currentSetting.getKey(), currentSetting.getValue());
					}
					
					// keep if tasks flow is disabled
					if (currentSetting.getKey().equalsIgnoreCase(TasksDisabled)) {
						// parseBoolean yields true only for "true"; any other text, including
						// empty, stores false. A null value throws, which skips all remaining
						// settings.
						PreferenceHelper.editPreference(ctx, currentSetting.getKey(), Boolean.parseBoolean(currentSetting.getValue().toLowerCase()));
					}

					// keep if employee tasks module is disabled
					if (currentSetting.getKey().equalsIgnoreCase(EmployeeTasksDisabled)) {
						PreferenceHelper.editPreference(ctx, currentSetting.getKey(), Boolean.parseBoolean(currentSetting.getValue().toLowerCase()));
					}				
				}
			}
			
			if (loginSettingInfo == null || (loginSettingInfo != null && loginSettingInfo.length == 0)) {
				PreferenceHelper.editPreference(ctx, TasksDisabled, false);
				PreferenceHelper.editPreference(ctx, EmployeeTasksDisabled, false);
			}				
		}
		catch (Exception ex) {
			ex.printStackTrace();
			CommonHelper.getErrorFileLogger(ctx).onExceptionOccured(ex);			
		}
	}	
}

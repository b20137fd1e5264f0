package ralmetix.Merchandizer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import ralmetix.AndroidHelper.preferences.ApplicationVersionHelperBase;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;

/**
 * Gives the settings that a new version of the app brings their default values.
 */
public class ApplicationVersionHelper extends ApplicationVersionHelperBase {
    private final boolean isFirstRun;

    public ApplicationVersionHelper(Context context, PackageInfo apkPackage, boolean isFirstRun) {
        super(context, apkPackage);
        this.isFirstRun = isFirstRun;
    }

    @Override
    protected int getLastApplicationConfigurationVersion() {
        // The base reads an absent version as 0; without a database this is a clean install.
        if (isFirstRun && !PreferenceHelper.preferenceExist(PreferenceManager.getDefaultSharedPreferences(context), APP_CONFIG_VERSION_PREFERENCE_KEY)) {
            return CLEAN_INSTALL_VERSION;
        }
        return super.getLastApplicationConfigurationVersion();
    }

    @Override
    protected void onApplicationVersionUpdate(int oldVersion, int newVersion) {
        PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
    }

    @Override
    protected int getLastUnknownVersion() {
        return OLDER_UNKNOWN_VERSION;
    }
}

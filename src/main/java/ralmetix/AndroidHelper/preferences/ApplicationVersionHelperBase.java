package ralmetix.AndroidHelper.preferences;

import android.content.Context;
import android.content.pm.PackageInfo;

public abstract class ApplicationVersionHelperBase {
    protected static final String APP_CONFIG_VERSION_PREFERENCE_KEY = "app.config.version.preference.key";
    protected static final int CLEAN_INSTALL_VERSION = -1;
    protected static final int OLDER_UNKNOWN_VERSION = 0;
    protected Context context;
    protected PackageInfo apkPackage;

    /**
     * Initializes a new instance of the ApplicationVersionHelperBase class.
     */
    private ApplicationVersionHelperBase() {
    }

    /**
     * Initializes a new instance of the ApplicationVersionHelperBase class.
     *
     * @param context    Context value
     * @param apkPackage PackageInfo value
     */
    public ApplicationVersionHelperBase(Context context, PackageInfo apkPackage) {
        // The no-argument constructor is private, so subclasses must pass a context and package
        // info through this one.
        this();
        this.context = context;
        this.apkPackage = apkPackage;
    }

    /**
     * Compares the stored configuration version with the current application version
     * and runs the update when they differ.
     */
    public void checkApplicationVersionUpdate() {

        // The stored version is read back through the string fallback of the integer reader,
        // because it is written as a string; an absent key reads as 0.
        int lastVersion = this.getLastApplicationConfigurationVersion();
        int currentVersion = this.getCurrentApplicationVersion();

        // no need to do anything if the versions are not different
        if (currentVersion == lastVersion) {
            return;
        }

        // On a clean install the current version is only recorded, without calling the update
        // hook.
        if (lastVersion == CLEAN_INSTALL_VERSION)
        {
            this.setApplicationConfigurationVersion(currentVersion);
        } else {
            // 0 stands for an install older than this tracking; the subclass supplies the version
            // to upgrade from.
            if (lastVersion == OLDER_UNKNOWN_VERSION) {
                lastVersion = this.getLastUnknownVersion();
            }

            this.updateApplicationConfiguration(lastVersion, currentVersion);
        }
    }

    /**
     * onApplicationVersionUpdate
     *
     * @param oldVersion int value
     * @param newVersion int value
     */
    protected abstract void onApplicationVersionUpdate(int oldVersion, int newVersion);

    /**
     * getLastUnknownVersion
     *
     * @return int
     */
    protected abstract int getLastUnknownVersion();

    /**
     * update
     *
     * @param oldVersion int value
     * @param newVersion int value
     */
    private void updateApplicationConfiguration(int oldVersion, int newVersion) {
        // The hook runs before the new version is stored, so if it throws, the version stays old
        // and the update runs again on the next check.
        this.onApplicationVersionUpdate(oldVersion, newVersion);
        this.setApplicationConfigurationVersion(newVersion);
    }

    /**
     * getCurrentApplicationVersion
     *
     * @return int
     */
    protected int getCurrentApplicationVersion() {
        return this.apkPackage.versionCode;
    }

    /**
     * getLastApplicationConfigurationVersion
     *
     * @return int
     */
    protected int getLastApplicationConfigurationVersion() {
        return PreferenceHelper.getPreferenceIntegerValue(this.context, ApplicationVersionHelperBase.APP_CONFIG_VERSION_PREFERENCE_KEY);
    }

    /**
     * setApplicationConfigurationVersion
     *
     * @param newVersion int value
     */
    protected void setApplicationConfigurationVersion(int newVersion) {
        // Stored as text, so versionCode 12 is saved as "12".
        PreferenceHelper.editPreference(this.context, ApplicationVersionHelperBase.APP_CONFIG_VERSION_PREFERENCE_KEY, String.valueOf(newVersion));
    }

}

package ralmetix.Merchandizer.ui;

import ralmetix.AndroidHelper.preferences.RalmetixPreferenceActivity;

/**
 * The settings a user may change without the administrator password; its callers name the
 * preference XML (preferences_in_app) in the extra preferencexml.
 */
public class SettingsInApp extends RalmetixPreferenceActivity {
}

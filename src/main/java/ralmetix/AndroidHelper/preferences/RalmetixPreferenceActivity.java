/*
 * Shows a settings screen. While the screen is in front, it updates the summary of each list
 * setting that changes.
 */
package ralmetix.AndroidHelper.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * A settings screen that shows the preference XML named by the extra "preferencexml", with the
 * chosen entry of a changed list setting as its summary.
 */
public class RalmetixPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String EXTRA_PREFERENCE_XML = "preferencexml";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra holds the id of an XML preference resource and must be set by the caller; 0 is
        // used when the extra is missing.
        addPreferencesFromResource(getIntent().getIntExtra(EXTRA_PREFERENCE_XML, 0));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered in onResume and removed in onPause, so summaries change only
        // while the screen is visible and the listener is not left registered afterwards.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            // getEntry is the label shown for the chosen value, not the stored value. Summaries
            // are set only on a change; when the screen opens they show what the XML gives.
            preference.setSummary(((ListPreference) preference).getEntry());
        }
    }
}

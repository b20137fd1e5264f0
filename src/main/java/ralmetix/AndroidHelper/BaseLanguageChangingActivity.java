package ralmetix.AndroidHelper;

import android.app.Activity;
import android.os.Bundle;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;

/**
 * Activity that applies the language stored in the "language" preference before its views are
 * created. An empty or missing preference keeps the system language.
 */
public abstract class BaseLanguageChangingActivity extends Activity {
    public static final String LANGUAGE_PREFERENCE = "language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PreferenceHelper.applyLanguage(getApplicationContext(), LANGUAGE_PREFERENCE);
        super.onCreate(savedInstanceState);
    }
}

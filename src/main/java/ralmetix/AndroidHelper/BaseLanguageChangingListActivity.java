package ralmetix.AndroidHelper;

import android.app.ListActivity;
import android.os.Bundle;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;

/**
 * ListActivity that applies the language stored in the "language" preference before its views are
 * created, and calls the before/after hooks around onCreate, onResume and onPause.
 */
public abstract class BaseLanguageChangingListActivity extends ListActivity {
    public static final String LANGUAGE_PREFERENCE = "language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beforeCreate(savedInstanceState);
        PreferenceHelper.applyLanguage(getApplicationContext(), LANGUAGE_PREFERENCE);
        super.onCreate(savedInstanceState);
        afterCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        beforeResume();
        super.onResume();
        afterResume();
    }

    @Override
    protected void onPause() {
        beforePause();
        super.onPause();
        afterPause();
    }

    protected abstract void beforeCreate(Bundle savedInstanceState);
    protected abstract void afterCreate(Bundle savedInstanceState);
    protected abstract void beforeResume();
    protected abstract void afterResume();
    protected abstract void beforePause();
    protected abstract void afterPause();
}

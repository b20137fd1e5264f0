/*
 * Lets the user pick a server region by tapping one of two flag images. Each choice writes the
 * webserverAddress preference, sets the region-selected flag, returns RESULT_OK and finishes.
 * attachBaseContext wraps the context in a locale taken from the stored language preference.
 */
package ralmetix.Merchandizer.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.ContextWrapper;
import ralmetix.Merchandizer.R;

import java.util.Locale;

public class SelectRegionActivity extends AppCompatActivity {

    ImageView europe_flag, usa_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_region);
        europe_flag = findViewById(R.id.europe_flag);
        usa_flag = findViewById(R.id.usa_flag);

        usa_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUsaSettings();
            }
        });

        europe_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEuropeSettings();
            }
        });
    }

    /**
     * Only the server address changes for this choice, and the language and showSubmitSurveyScreen
     * preferences keep their earlier values.
     */
    private void setEuropeSettings() {
        PreferenceHelper.editPreference(getApplicationContext(), "webserverAddress", "http://srv.region-eu.example/v6/clients");
        changeRegionSelectPrefernce();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Besides the server address, this choice sets the language to "en" and turns off
     * showSubmitSurveyScreen.
     */
    private void setUsaSettings() {
        PreferenceHelper.editPreference(getApplicationContext(), "webserverAddress", "http://srv.region-us.example/v6/clients");
        PreferenceHelper.editPreference(getApplicationContext(), "language", "en");
        PreferenceHelper.editPreference(getApplicationContext(), "showSubmitSurveyScreen", false);
        changeRegionSelectPrefernce();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Records that a region has been chosen, for both choices.
     */
    private void changeRegionSelectPrefernce() {
        PreferenceHelper.editPreference(getApplicationContext(), "PREFERENCE_REGION_SELECTED", true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is read from preferences each time an activity is attached, so a language
        // written by a flag choice affects activities attached after it, not this one.
        String chosenLocale = PreferenceHelper.getPreferenceStringValue(newBase, "language");
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(chosenLocale)));
    }
}

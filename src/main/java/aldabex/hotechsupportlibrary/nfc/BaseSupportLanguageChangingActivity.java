package aldabex.hotechsupportlibrary.nfc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

import aldabex.hotechsupportlibrary.ILanguageRetriever;

/**
 * You can implement this if you dont have NFC or just want to use your own implementation.
 */
public abstract class BaseSupportLanguageChangingActivity extends AppCompatActivity implements ILanguageRetriever {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate so that views inflated afterwards use the
        // chosen language.
        Configuration cfg = new Configuration();
        String chosenLocale = getLanguage();
        // A null or blank language leaves resources unchanged.
        if (chosenLocale != null && chosenLocale.trim().length() > 0) {
            cfg.locale = new Locale(chosenLocale);
            // Application-wide resources are updated, not only this activity's.
            getApplicationContext().getResources().updateConfiguration(cfg, null);
        }

        super.onCreate(savedInstanceState);
    }
}

/*
 * Writes one value of each type through PreferenceHelper's typed editPreference overloads and
 * reads it back with the matching getter. It checks that an int stored as text is parsed, that a
 * stored value wins over a given default, and what the getters return for a missing key.
 */
package ralmetix.AndroidHelper.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceHelperTest {

    @Test
    public void typedValuesAreStoredAndReadBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The overload is chosen by the argument's type, so each key is stored as String, boolean,
        // int, long and float.
        PreferenceHelper.editPreference(ctx, "s", "text");
        PreferenceHelper.editPreference(ctx, "b", true);
        PreferenceHelper.editPreference(ctx, "i", 7);
        PreferenceHelper.editPreference(ctx, "l", 9L);
        PreferenceHelper.editPreference(ctx, "f", 1.5f);
        assertEquals("text", PreferenceHelper.getPreferenceStringValue(ctx, "s"));
        assertTrue(PreferenceHelper.getPreferenceBooleanValue(ctx, "b"));
        assertEquals(7, PreferenceHelper.getPreferenceIntegerValue(ctx, "i"));
        assertEquals(9L, PreferenceHelper.getPreferenceLongValue(ctx, "l"));
        assertEquals(1.5f, PreferenceHelper.getPreferenceFloatValue(ctx, "f"), 0f);
        // The key written through the helper is found in the default shared preferences.
        assertTrue(PreferenceHelper.preferenceExist(PreferenceManager.getDefaultSharedPreferences(ctx), "f"));
    }

    @Test
    public void integerStoredAsTextIsParsedAndMissingKeysGiveDefaults() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Stored as the string "12"; the integer getter still returns 12.
        PreferenceHelper.editPreference(ctx, "gpsAccuracy", "12");
        assertEquals(12, PreferenceHelper.getPreferenceIntegerValue(ctx, "gpsAccuracy"));
        // The stored 12 wins over the default 5; the default only applies to the missing key
        // below.
        assertEquals(12, PreferenceHelper.getPreferenceIntegerValue(ctx, "gpsAccuracy", 5));
        assertEquals(5, PreferenceHelper.getPreferenceIntegerValue(ctx, "missing", 5));
        // Missing keys give an empty string and false, not null.
        assertEquals("", PreferenceHelper.getPreferenceStringValue(ctx, "missing"));
        assertFalse(PreferenceHelper.getPreferenceBooleanValue(ctx, "missing"));
    }
}

package ralmetix.AndroidHelper.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PreferenceHelper {


    /**
     * Applies the locale stored under the given preference key, if any.
     *
     * @param context    application context.
     * @param appLangKey preference key holding the language.
     */
    public static void applyLanguage(Context context, String appLangKey) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the locale is filled in, and only when a language has been stored.
        Configuration cfg = new Configuration();
        String chosenLocale = sp.getString(appLangKey, "");
        // A missing or empty stored value leaves the current configuration unchanged.
        if (!chosenLocale.equals("")) {
            // The whole stored string is used as the language, so "tr" gives Turkish.
            cfg.locale = new Locale(chosenLocale);
            context.getResources().updateConfiguration(cfg, null);
        }
    }

    /**
     * Change value to the preference
     *
     * @param context         Application context.
     * @param preferenceKey   preference key.
     * @param preferenceValue preference value.
     * @return return true if success else return false.
     */
    public static boolean editPreference(Context context, String preferenceKey, String preferenceValue) {
        // Each overload writes its own type under the key; the matching typed getter must be used
        // to read it back.
        boolean result = false;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEdit = sp.edit();
            prefEdit.putString(preferenceKey, preferenceValue);
            // commit writes synchronously and reports whether the write succeeded; any exception
            // also yields false.
            result = prefEdit.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Change value to the preference
     *
     * @param context         Application context.
     * @param preferenceKey   preference key.
     * @param preferenceValue preference value.
     * @return return true if success else return false.
     */
    public static boolean editPreference(Context context, String preferenceKey, int preferenceValue) {
        boolean result = false;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEdit = sp.edit();
            prefEdit.putInt(preferenceKey, preferenceValue);
            result = prefEdit.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static boolean editPreference(Context context, String preferenceKey, long preferenceValue) {
        boolean result = false;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEdit = sp.edit();
            prefEdit.putLong(preferenceKey, preferenceValue);
            result = prefEdit.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static boolean editPreference(Context context, String preferenceKey, float preferenceValue) {
        boolean result = false;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEdit = sp.edit();
            prefEdit.putFloat(preferenceKey, preferenceValue);
            result = prefEdit.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static boolean editPreference(Context context, String preferenceKey, boolean preferenceValue) {
        boolean result = false;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEdit = sp.edit();
            prefEdit.putBoolean(preferenceKey, preferenceValue);
            result = prefEdit.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Return String value of the given preference key.
     *
     * @param context       application context.
     * @param preferenceKey preference key.
     * @return return string value in the preference.
     */
    public static String getPreferenceStringValue(Context context, String preferenceKey) {
        // Returns "" when the key is missing or the read fails, including when the key holds a
        // value of another type.
        String value = "";
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            value = sp.getString(preferenceKey, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Return boolean value of the given preference key.
     *
     * @param context       application context.
     * @param preferenceKey preference key.
     * @return return boolean value in the preference.
     */
    public static boolean getPreferenceBooleanValue(Context context, String preferenceKey) {
        boolean value = false;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            value = sp.getBoolean(preferenceKey, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Return integer value of the given preference key.
     *
     * @param context       application context.
     * @param preferenceKey preference key.
     * @return return integer value in the preference.
     */
    public static int getPreferenceIntegerValue(Context context, String preferenceKey) {
        // Declared outside the try so the catch block can retry the read as a string.
        SharedPreferences sp = null;
        int value = 0;
        try {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            // A value written as a string makes getInt throw, and the catch parses it instead, so
            // "12" reads as 12.
            value = sp.getInt(preferenceKey, 0);
        } catch (Exception ex) {
            try {
                // If the text does not parse, or the preferences could not be opened, the result
                // stays 0.
                value = Integer.parseInt(sp.getString(preferenceKey, "0"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Return integer value of the given preference key.
     *
     * @param context       application context.
     * @param preferenceKey preference key.
     * @return return integer value in the preference.
     */
    public static int getPreferenceIntegerValue(Context context, String preferenceKey, Integer defaultValue) {
        SharedPreferences sp = null;
        int value = 0;
        try {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            // A null defaultValue makes both reads fail, so the result is 0.
            value = sp.getInt(preferenceKey, defaultValue);
        } catch (Exception e) {
            try {
                value = Integer.parseInt(sp.getString(preferenceKey, defaultValue.toString()));
            } catch (Exception e1) {
                if (defaultValue != null) {
                    value = defaultValue;
                }
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Return the float value of the given value
     *
     * @param context       application context.
     * @param preferenceKey preference key.
     * @return return float value in the preference.
     */
    public static float getPreferenceFloatValue(Context context, String preferenceKey) {
        float value = 0;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Returns 0.0 when the key is missing or the read fails.
            value = sp.getFloat(preferenceKey, Float.parseFloat("0.0"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Return the long value of the given key
     *
     * @param context       application context
     * @param preferenceKey preference key
     * @return return long value.
     */
    public static long getPreferenceLongValue(Context context, String preferenceKey) {
        long value = 0;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Returns 0 when the key is missing or the read fails.
            value = sp.getLong(preferenceKey, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Returns a List of DevicePreferenceItem objects from the specified SharedPreferences object
     *
     * @param preferences SharedPreferences object
     * @return List<DevicePreferenceItem>
     */
    public static List<DevicePreferenceItem> getPreferences(SharedPreferences preferences) {
        Map<String, ?> values = preferences.getAll();
        List<DevicePreferenceItem> prefDataList = new ArrayList<DevicePreferenceItem>();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            String prerefernceType = "";
            // Only String, Integer and Boolean get a type name; long, float and string-set entries
            // are still listed, with an empty type.
            if (entry.getValue().getClass().equals(String.class)) {
                prerefernceType = "string";
            } else if (entry.getValue().getClass().equals(Integer.class)) {
                prerefernceType = "int";
            } else if (entry.getValue().getClass().equals(Boolean.class)) {
                prerefernceType = "boolean";
            }
            // The value is stored as text, so Integer 5 becomes "5" and true becomes "true".
            DevicePreferenceItem prefData = new DevicePreferenceItem(entry.getKey(), entry.getValue().toString());
            prefData.setPreferenceType(prerefernceType);
            prefDataList.add(prefData);
        }
        return prefDataList;
    }

    /**
     * Check the preference is exist or not
     *
     * @param preferences SharedPreferenece object.
     * @param key         the key we want to check
     * @return return true if the key preference is exist.
     */
    public static boolean preferenceExist(SharedPreferences preferences, String key) {
        Map<String, ?> values = preferences.getAll();
        // True whatever type the value was stored as.
        return values.containsKey(key);
    }
}

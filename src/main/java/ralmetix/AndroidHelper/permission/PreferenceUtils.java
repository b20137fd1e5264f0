package ralmetix.AndroidHelper.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {
    /**
     * method to save permission deny
     *
     * @param context  context of the activity
     * @param isDenied is permission is deined
     */
    public static void firstTimeDenyPermission(Context context, String permission, boolean isDenied) {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // The key combines the permission name and this app's package name, and isDeniedOnce must
        // build the same key to read it back.
        sharedPreference.edit().putBoolean(permission + "_" + context.getPackageName(), isDenied).apply();
    }

    /**
     * method to check if permission has been denied before.
     *
     * @param context context of the activity
     * @return true if permission has been denined previously
     */
    public static boolean isDeniedOnce(Context context, String permission) {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false when nothing has been stored yet, so a permission never asked about counts
        // as not denied.
        return sharedPreference.getBoolean(permission + "_" + context.getPackageName(), false);
    }

}

package ralmetix.AndroidHelper.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class Utils {

    /**
     * checks whether the application should ask for persmission or not.
     * ask persmission from the user only when device is API version 23 and above
     * <p/>
     * if the build version is less than 23, it mean it is granted by the user during app installation
     *
     * @return true if the device if API 23 and above
     */
    public static boolean shouldAskPermission() {
        // True from API 23 upward; below that, permissions are granted at install and nothing is
        // asked.
        return (Build.VERSION.SDK_INT > 22);
    }

    /**
     * check if the permission still has to be asked for
     *
     * @param context    calling context
     * @param permission the permission
     * @return true if the calling context does not have the permission yet
     */
    private static boolean shouldAskPermission(Context context, String permission) {
        // Below API 23 this always returns false, so checkPermission reports the permission as
        // granted.
        if (shouldAskPermission()) {
            int permissionResult = ActivityCompat.checkSelfPermission(context, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to check for a permission.
     *
     * @param activity   the caller activity
     * @param permission permission name that need to check
     * @param listener   the permission ask listener
     */
    @TargetApi(23)
    public static void checkPermission(Activity activity, String permission, PermissionAskListener listener) {
        // Exactly one listener method runs per call. Not granted and a rationale is due means it
        // was denied before; no rationale but the stored flag set means it was denied and can no
        // longer be requested; neither means this is the first ask.
        if (Utils.shouldAskPermission(activity.getApplicationContext(), permission)) {
            if (permissionPreviousDenied(activity, permission)) {
                // Only the first denial writes the flag, so later calls leave it unchanged.
                if (!PreferenceUtils.isDeniedOnce(activity, permission)) {
                    PreferenceUtils.firstTimeDenyPermission(activity, permission, true);
                }

                listener.onPermissionPreviouslyDenied();

            } else {
                if (PreferenceUtils.isDeniedOnce(activity, permission)) {
                    listener.onPermissionDisabled();
                } else {
                    listener.onPermissionAsk();
                }
            }
        } else {
            // Granting clears the flag, so if the permission is revoked later it is treated as a
            // first ask again.
            PreferenceUtils.firstTimeDenyPermission(activity, permission, false);
            listener.onPermissionGranted();
        }
    }

    /**
     * method to check if the user has previously denied the permission.
     *
     * @param context  the caller activity
     * @param perms    the permission
     * @return true if the user has previously denied the permission
     */
    public static boolean permissionPreviousDenied(Activity context, String perms) {
        boolean shouldWeAsk = false;
        // The rationale check only runs on API 23 and above; older versions always get false.
        if (Build.VERSION.SDK_INT >= 23) {
            shouldWeAsk = ActivityCompat.shouldShowRequestPermissionRationale(context, perms);
        }
        return shouldWeAsk;
    }

    /**
     * interface class for the callback.
     */
    public interface PermissionAskListener {
        /**
         * method to be used to ask permission to the user.
         */
        void onPermissionAsk();

        /**
         * method to be called when permission has been previously denined by the user.
         */
        void onPermissionPreviouslyDenied();

        /**
         * method to be called when user has checked permission deny.
         */
        void onPermissionDisabled();

        /**
         * method to be called when user has granted permission.
         */
        void onPermissionGranted();
    }
}

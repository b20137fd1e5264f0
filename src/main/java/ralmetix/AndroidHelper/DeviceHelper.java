package ralmetix.AndroidHelper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device identity used as the reader serial towards the server.
 */
public class DeviceHelper {

    /**
     * The phone's device id when READ_PHONE_STATE is granted and the system still gives it out;
     * otherwise the device's ANDROID_ID.
     */
    public static String getDeviceSerial(Context context) {
        String serial = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                serial = telephonyManager.getDeviceId();
            } catch (SecurityException ex) {
                // Android 10 and later refuse the device id to ordinary apps.
            }
        }
        if (TextUtils.isEmpty(serial)) {
            serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return serial;
    }
}

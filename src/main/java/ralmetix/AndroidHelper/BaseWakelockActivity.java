/*
 * Holds a screen wake lock for a plain activity while it is resumed, with behaviour set by the
 * always-on, dim and timeout preferences. onResume, onNewIntent and each dispatched touch go
 * through startWakeLock: it drops the current lock, reloads the settings into static fields,
 * creates a new lock and acquires it only if always-on is set. onPause releases it. Because the
 * fields are static, every instance of this class shares the same lock.
 */
package ralmetix.AndroidHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.MotionEvent;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;

public class BaseWakelockActivity
        extends
        Activity {

    public static final String WAKELOCK_PREFERENCE = "wakeLockCheck";
    public static final String TIME_OFF_PREFERENCE = "timeOff";
    public static final String DIM_PREFERENCE = "dimCheck";
    public static boolean alwaysOn;
    public static boolean dimOn;
    public static int timeOff;

    public static PowerManager powerManager;
    public static PowerManager.WakeLock wakeLock;


    @Override
    protected void onResume() {
        super.onResume();

        try {
            startWakeLock(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            stopWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Called whenever the intent of a activity changes
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            startWakeLock(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            startWakeLock(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Chooses a dim or bright lock from the dim preference, and both kinds wake the screen on
     * acquire. Acquiring is left to startWakeLock.
     */
    public static void initializeWakeLock(Activity act) {
            alwaysOn = PreferenceHelper.getPreferenceBooleanValue(act.getApplicationContext(), WAKELOCK_PREFERENCE);
            dimOn = PreferenceHelper.getPreferenceBooleanValue(act.getApplicationContext(), DIM_PREFERENCE);
            timeOff = PreferenceHelper.getPreferenceIntegerValue(act.getApplicationContext(), TIME_OFF_PREFERENCE);
            powerManager = (PowerManager) act.getSystemService(Context.POWER_SERVICE);
            if (!dimOn)
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeLock Tag");
            else {
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeLock Tag");
            }
    }

    public static void startWakeLock(Activity act) {
        {
            // Release any lock still held before a new one replaces it
            stopWakeLock();
            initializeWakeLock(act);

            if (alwaysOn) {
                // timeOff minutes become milliseconds: 10 gives 600000. Zero acquires without a
                // timeout.
                if (timeOff != 0)
                    wakeLock.acquire(timeOff * 1000 * 60);
                else
                    wakeLock.acquire();
            }
        }
    }

    /**
     * Only a held lock is released. The finally block nulls both fields even when release throws,
     * so no stale lock survives into the next start.
     */
    public static void stopWakeLock() {
        try {

            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            wakeLock = null;
            powerManager = null;
        }
    }
}

/*
 * Screen wake lock handling for a ListActivity, controlled by stored always-on, dim and timeout
 * preferences. Each resume, new intent and touch runs startWakeLock, which releases the previous
 * lock, rereads the preferences, builds a new lock and acquires it only when always-on is true.
 * Pausing releases it. The lock and settings live in static fields that all instances of this
 * class share.
 */
package ralmetix.AndroidHelper;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.MotionEvent;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;

public class BaseWakelockListActivity
        extends
        ListActivity {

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
     * Creates a screen-waking lock, dim if the dim preference is set and bright otherwise. The
     * lock is not acquired here.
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
                // Minutes are converted to milliseconds, so 3 gives 180000. A value of 0 keeps the
                // lock until it is released.
                if (timeOff != 0)
                    wakeLock.acquire(timeOff * 1000 * 60);
                else
                    wakeLock.acquire();
            }
        }
    }

    /**
     * Releases the lock only if it is held, and always clears both fields in finally so that the
     * next start creates a fresh lock.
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

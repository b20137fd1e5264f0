/*
 * Keeps the screen awake according to user preferences while an NFC list activity is in use.
 * startWakeLock releases any held lock, reads three preferences into static fields, builds a
 * bright or dim screen wake lock and acquires it when the always-on preference is set, either for
 * timeOff minutes or with no limit. It runs from the beforeResume hook, on every touch and on each
 * NFC intent, and stopWakeLock runs from the beforePause hook. The lock and settings are static,
 * so all instances of this class share one lock.
 */
package ralmetix.AndroidHelper.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.os.PowerManager;
import android.view.MotionEvent;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;

public abstract class BaseNFCLanguageChangingListActivityWithWakelock extends BaseNFCLanguageChangingListActivity {
    /**
     * stopWakeLock sets this and wakeLock to null, so both are set only between initializeWakeLock
     * and the next stop.
     */
    public static PowerManager powerManager;
    public static PowerManager.WakeLock wakeLock;
    public static int timeOff;
    public static boolean dimOn;
    public static boolean alwaysOn;

    public static final String WAKELOCK_PREFERENCE = "wakeLockCheck";
    public static final String DIM_PREFERENCE = "dimCheck";
    public static final String TIME_OFF_PREFERENCE = "timeOff";

    static public void initializeWakeLock(Activity act) {
        // Preferences are read on every start, so a changed setting takes effect at the next
        // touch, NFC intent or resume hook.
        alwaysOn = PreferenceHelper.getPreferenceBooleanValue(act.getApplicationContext(), WAKELOCK_PREFERENCE);
        dimOn = PreferenceHelper.getPreferenceBooleanValue(act.getApplicationContext(), DIM_PREFERENCE);
        timeOff = PreferenceHelper.getPreferenceIntegerValue(act.getApplicationContext(), TIME_OFF_PREFERENCE);
        powerManager = (PowerManager) act.getSystemService(Activity.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; dimOn picks the dim
        // level instead of full brightness.
        if (!dimOn)
            wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "WakeLock Tag");
        else
            wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "WakeLock Tag");
    }

    static public void startWakeLock(Activity act) {
        // Releasing first keeps at most one lock held through these static fields and restarts a
        // timed lock's countdown: timeOff 5 gives 5 × 1000 × 60 = 300000 ms from the latest call.
        stopWakeLock();
        initializeWakeLock(act);
        if (alwaysOn) {
            // The product is int arithmetic, so a timeOff above 35791 overflows before acquire
            // widens it to long; 0 means no timeout, and the lock is held until stopWakeLock.
            if (timeOff != 0) {
                wakeLock.acquire(timeOff * 1000 * 60);  // timeOff is in minutes
            } else {
                wakeLock.acquire();        // Turn it on
            }
        }
    }

    static public void stopWakeLock() {
        try {
            // The finally block clears both fields even when release throws.
            if ((wakeLock != null) && (wakeLock.isHeld())) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            wakeLock = null;
            powerManager = null;
        }
    }

    @Override
    protected void onForegroundNFCIntentDiscovered(Intent intent, NdefMessage[] messages) {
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
    @Override
    protected void beforePause() {
        try {
            stopWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void beforeResume() {
        try {
            startWakeLock(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Adds preference-driven screen wake locking to the language-changing list activity. It uses the
 * parent's beforeResume and beforePause hooks rather than onResume and onPause. Those hooks, a new
 * intent and each touch rebuild the lock through startWakeLock, which releases any old lock,
 * reloads the preferences and acquires the new lock only when always-on is enabled. The static
 * lock is shared by every instance of this class.
 */
package ralmetix.AndroidHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.MotionEvent;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;

public abstract class BaseLanguageChangingListActivityWithWakelock
        extends BaseLanguageChangingListActivity {

    public static final String WAKELOCK_PREFERENCE = "wakeLockCheck";
    public static final String TIME_OFF_PREFERENCE = "timeOff";
    public static final String DIM_PREFERENCE = "dimCheck";
    public static boolean alwaysOn;
    public static boolean dimOn;
    public static int timeOff;

    public static PowerManager powerManager;
    public static PowerManager.WakeLock wakeLock;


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
     * Reads the three preferences and creates, but does not acquire, a dim or bright lock that
     * also wakes the screen.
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
                // The minutes setting is converted to milliseconds; for example, 2 becomes 120000.
                // A value of 0 means no timeout.
                if (timeOff != 0)
                    wakeLock.acquire(timeOff * 1000 * 60);
                else
                    wakeLock.acquire();
            }
        }
    }

    /**
     * Releasing only a held lock keeps this call harmless when nothing was acquired, and the
     * fields are nulled in finally even if release throws, so later starts rebuild from scratch.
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

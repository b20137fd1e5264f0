/*
 * Checks four base activity kinds, plain, list, NFC and NFC list, the same way. Each is built
 * after a different language and the wake lock option are stored in default shared preferences. It
 * must then show that locale, hold a wake lock while shown and after a touch, and hold none once
 * paused. The nested classes give each base a concrete subclass, overriding hooks with empty
 * bodies where the base declares them.
 */
package ralmetix.AndroidHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import ralmetix.AndroidHelper.nfc.BaseNFCLanguageChangingActivityWithWakelock;
import ralmetix.AndroidHelper.nfc.BaseNFCLanguageChangingListActivityWithWakelock;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseActivitiesTest {

    public static class Plain extends BaseLanguageChangingActivityWithWakelock {
    }

    public static class PlainList extends BaseLanguageChangingListActivityWithWakelock {
        @Override protected void beforeCreate(Bundle b) { }
        @Override protected void afterCreate(Bundle b) { }
        @Override protected void afterResume() { }
        @Override protected void afterPause() { }
    }

    public static class Nfc extends BaseNFCLanguageChangingActivityWithWakelock {
        @Override protected void beforeCreate(Bundle b) { }
        @Override protected void afterCreate(Bundle b) { }
        @Override protected void afterResume() { }
        @Override protected void afterPause() { }
        @Override protected void onOtherIntentDiscovered(Intent intent) { }
    }

    public static class NfcList extends BaseNFCLanguageChangingListActivityWithWakelock {
        @Override protected void beforeCreate(Bundle b) { }
        @Override protected void afterCreate(Bundle b) { }
        @Override protected void afterResume() { }
        @Override protected void afterPause() { }
        @Override protected void onOtherIntentDiscovered(Intent intent) { }
    }

    @Test
    public void applyLanguageAndHoldWakeLockWhileShown() {
        Class<?>[] types = {Plain.class, PlainList.class, Nfc.class, NfcList.class};
        // A distinct language per type, so a locale left over from the previous iteration cannot
        // make the assert pass.
        String[] languages = {"el", "de", "fr", "it"};
        for (int i = 0; i < types.length; i++) {
            Class<? extends Activity> type = types[i].asSubclass(Activity.class);
            // commit writes synchronously, so both values are in place before setup runs onCreate.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("language", languages[i]).putBoolean("wakeLockCheck", true).commit();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            Activity activity = controller.get();
            assertEquals(type.getSimpleName(), languages[i], activity.getResources().getConfiguration().locale.getLanguage());
            // The latest lock the shadow recorded while setup ran create, start and resume.
            PowerManager.WakeLock shown = ShadowPowerManager.getLatestWakeLock();
            assertTrue(type.getSimpleName(), shown.isHeld());

            long t = SystemClock.uptimeMillis();
            // A touch may take a fresh lock, so the latest lock is read again; it may be the same
            // object as the first.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            PowerManager.WakeLock touched = ShadowPowerManager.getLatestWakeLock();
            assertTrue(type.getSimpleName(), touched.isHeld());

            controller.pause();
            // Both locks are checked, so a lock taken on touch and never released fails the test
            // as well as the first one.
            assertFalse(type.getSimpleName(), shown.isHeld() || touched.isHeld());
            // Stop and destroy close this activity before the loop builds the next type.
            controller.stop().destroy();
        }
    }
}

/*
 * Starts CameraActivity under Robolectric with user, folder, question and status extras, toggles
 * flash and facing through their buttons, and checks both the CameraView state and each button's
 * icon. It then captures and checks the result the activity returns: a file name of the form
 * user_digits.jpg, an absolute path to a non-empty file under the named folder of external
 * storage, and the status and question id passed in.
 */
package com.aldabex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraActivityTest {

    /**
     * Sends a down and an up 10 ms apart at (1,1), which a click listener takes as a tap, then
     * runs the main looper 500 ms of virtual time so work posted from the click has run before the
     * test asserts.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Reads, through the drawable's Robolectric shadow, the resource id it was built from, so
     * icons are compared by resource rather than by pixels.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void takesPictureIntoApplicationFolderAndReturnsPathAndName() {
        // The extra named status has no constant on CameraActivity; the test expects it echoed
        // back unchanged in the result.
        Intent intent = new Intent()
                .putExtra(CameraActivity.EXTRA_USERNAME, "tech")
                .putExtra(CameraActivity.EXTRA_APPLICATION_FOLDER, "FieldService")
                .putExtra(CameraActivity.EXTRA_QUESTION_ID, 42)
                .putExtra("status", 3);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        CameraView camera = activity.findViewById(R.id.camera);

        tap(activity.findViewById(R.id.flashButton));
        assertEquals(Flash.ON, camera.getFlash());
        assertEquals(R.drawable.ic_flash_on_black_24dp, icon(activity, R.id.flashButton));
        tap(activity.findViewById(R.id.facingButton));
        assertEquals(Facing.FRONT, camera.getFacing());
        assertEquals(R.drawable.ic_facing_front, icon(activity, R.id.facingButton));

        tap(activity.findViewById(R.id.captureButton));

        // One tap on capture must finish the activity with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String fileName = result.getStringExtra("fileName");
        assertTrue(fileName, fileName.matches("tech_\\d+\\.jpg"));
        File saved = new File(Environment.getExternalStorageDirectory(), "FieldService/" + fileName);
        assertEquals(saved.getAbsolutePath(), result.getStringExtra("filePath"));
        assertTrue(saved.length() > 0);
        assertEquals(3, result.getIntExtra("status", 0));
        // The question id comes back as a Serializable Integer, so it equals the boxed 42 that was
        // put in.
        assertEquals(42, result.getSerializableExtra(CameraActivity.EXTRA_QUESTION_ID));
    }
}

// Stand-in of com.otaliastudios.cameraview.CameraView (cameraview 1.x) for this project: there is
// no camera device here, so a capture hands the listeners a small JPEG of a plain grey frame.
// Only the members com.aldabex.camera.CameraActivity calls.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview view. start() opens the camera, stop() closes it, and capturePicture() delivers
 * a JPEG to the listeners on the main thread while the camera is open.
 */
public class CameraView extends View {
    private final List<CameraListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Flash flash = Flash.OFF;
    private Facing facing = Facing.BACK;
    private boolean started;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only pictures are taken here, so the session type changes nothing. */
    public void setSessionType(SessionType sessionType) {
    }

    /** The plain frame has no visible area to crop to, so this changes nothing. */
    public void setCropOutput(boolean cropOutput) {
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public void start() {
        started = true;
        final CameraOptions options = new CameraOptions();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(listeners)) listener.onCameraOpened(options);
            }
        });
    }

    public void stop() {
        started = false;
    }

    public void capturePicture() {
        if (!started) return;
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        final byte[] jpeg = out.toByteArray();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(listeners)) listener.onPictureTaken(jpeg);
            }
        });
    }
}

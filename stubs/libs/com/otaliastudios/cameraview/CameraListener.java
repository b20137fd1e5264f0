// Stand-in of com.otaliastudios.cameraview.CameraListener (cameraview 1.x) for this project: the
// callbacks com.aldabex.camera.CameraActivity overrides.
package com.otaliastudios.cameraview;

import java.io.File;

/**
 * Receives camera events on the main thread. Every callback does nothing by default.
 */
public abstract class CameraListener {
    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}

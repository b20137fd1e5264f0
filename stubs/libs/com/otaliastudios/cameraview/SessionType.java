// Stand-in of com.otaliastudios.cameraview.SessionType (cameraview 1.x) for this project: only the
// values com.aldabex.camera.CameraActivity uses.
package com.otaliastudios.cameraview;

/**
 * The kind of capture session.
 */
public enum SessionType {
    PICTURE
}

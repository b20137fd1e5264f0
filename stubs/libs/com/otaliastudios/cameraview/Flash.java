// Stand-in of com.otaliastudios.cameraview.Flash (cameraview 1.x) for this project: only the
// values com.aldabex.camera.CameraActivity uses.
package com.otaliastudios.cameraview;

/**
 * The flash mode.
 */
public enum Flash {
    OFF, ON
}

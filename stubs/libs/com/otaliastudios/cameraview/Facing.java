// Stand-in of com.otaliastudios.cameraview.Facing (cameraview 1.x) for this project: only the
// values com.aldabex.camera.CameraActivity uses.
package com.otaliastudios.cameraview;

/**
 * The which camera is used.
 */
public enum Facing {
    BACK, FRONT
}

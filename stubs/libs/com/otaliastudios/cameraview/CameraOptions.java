// Stand-in of com.otaliastudios.cameraview.CameraOptions (cameraview 1.x) for this project:
// handed to CameraListener.onCameraOpened; no member is read by the callers.
package com.otaliastudios.cameraview;

/**
 * What the opened camera supports.
 */
public class CameraOptions {
}

/*
 * Camera error callback bound to a CameraRecordView; onError takes no action for any error code.
 */
package co.torvalor.camera;

import android.hardware.Camera;

class CameraErrorCallback implements Camera.ErrorCallback {

    final CameraRecordView activity;

    CameraErrorCallback(CameraRecordView parent) {

        activity = parent;
    }

    @Override
    public void onError(int error, Camera camera) {

    }
}

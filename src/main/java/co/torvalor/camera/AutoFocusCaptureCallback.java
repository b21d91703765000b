/*
 * Takes the photo once autofocus finishes, whether or not it succeeded, passing the JPEG to
 * PictureSaveCallback and disabling the action button against a second capture.
 */
package co.torvalor.camera;

import android.hardware.Camera;

class AutoFocusCaptureCallback implements Camera.AutoFocusCallback {

    final ControlClickListener control;

    AutoFocusCaptureCallback(ControlClickListener parent) {

        control = parent;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

        camera.takePicture(null, null, new PictureSaveCallback(control.activity));
        control.activity.actionBtn.setClickable(false);
    }
}

/*
 * Starts video recording once autofocus finishes, ignoring the success flag, by running the same
 * start sequence ControlClickListener runs inline when autofocus is unsupported.
 */
package co.torvalor.camera;

import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.view.View;

class AutoFocusTimerCallback implements Camera.AutoFocusCallback {

    final ControlClickListener control;

    AutoFocusTimerCallback(ControlClickListener parent) {

        control = parent;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

        control.activity.fadeOutButton();

        control.activity.changeBtn.setVisibility(View.INVISIBLE);

        // Start recording.
        control.activity.startRecording();

        // recording must be true before TimerThread starts, because its loop exits as soon as it
        // reads false; recordStartTime restarts the elapsed-second count that TimerHandler
        // increments.
        control.activity.recording = true;
        control.activity.recordStartTime = 0;
        control.activity.listener = new TimerThread(control.activity);
        control.activity.listener.start();

        control.activity.blinkAnim = (AnimationDrawable) control.activity.actionBtn
                .getBackground();
        control.activity.blinkAnim.start();
    }
}

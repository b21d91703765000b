/*
 * Ties an animation to the capture flow: the delete button appears when the animation starts and
 * recording stops when it ends, with repeats ignored.
 */
package co.torvalor.camera;

import android.view.View;
import android.view.animation.Animation;

class CaptureAnimationListener implements Animation.AnimationListener {

    final CameraRecordView activity;

    CaptureAnimationListener(CameraRecordView parent) {

        activity = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // Recording is stopped here rather than in the click handler, so it waits for the
        // animation to finish.
        activity.stopRecording();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Show delete button.
        activity.delBtn.setVisibility(View.VISIBLE);
    }
}

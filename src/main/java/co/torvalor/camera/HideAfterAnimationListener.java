/*
 * Hides the delete button when the animation it listens to ends; start and repeat do nothing. It
 * undoes what CaptureAnimationListener shows on start.
 */
package co.torvalor.camera;

import android.view.View;
import android.view.animation.Animation;

class HideAfterAnimationListener implements Animation.AnimationListener {

    final CameraRecordView activity;

    HideAfterAnimationListener(CameraRecordView parent) {

        activity = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        activity.delBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}

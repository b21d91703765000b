package co.torvalor.camera;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Listener of one image's slide-in after the other image's drag: when it ends, both images are
 * shown and can be tapped again. FloatPanel uses it for image_1, and SlideImage2AnimListener for
 * image_2.
 */
class ShowImageAnimListener implements Animation.AnimationListener {

    final FloatPanel panel;

    private final ImageView image;
    private final ImageView other;

    ShowImageAnimListener(FloatPanel parent, ImageView shown, ImageView dragged) {

        panel = parent;
        image = shown;
        other = dragged;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        image.setVisibility(View.VISIBLE);
        image.setEnabled(true);
        other.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}

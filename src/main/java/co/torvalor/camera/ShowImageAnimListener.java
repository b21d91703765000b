package co.torvalor.camera;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Listener of image_1's slide-in after an image_2 drag: when it ends, both images are shown and
 * can be tapped again.
 */
class ShowImageAnimListener implements Animation.AnimationListener {

    final FloatPanel panel;

    private final ImageView image;
    private final ImageView other;

    ShowImageAnimListener(FloatPanel parent, ImageView image1, ImageView image2) {

        panel = parent;
        image = image1;
        other = image2;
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

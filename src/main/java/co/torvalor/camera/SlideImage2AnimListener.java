package co.torvalor.camera;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Listener of image_2's slide-in after an image_1 drag: when it ends, both images are shown and
 * can be tapped again.
 */
class SlideImage2AnimListener implements Animation.AnimationListener {

    final FloatPanel panel;

    private final ImageView image;
    private final ImageView other;

    SlideImage2AnimListener(FloatPanel parent, ImageView image2, ImageView image1) {

        panel = parent;
        image = image2;
        other = image1;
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

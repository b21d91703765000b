package co.torvalor.camera;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Hides its image when the image's hide animation ends (the set has no fill-after), so it stays
 * hidden while the other image drags the panel. FloatPanel uses it for image_1, and
 * HideImage2AnimListener for image_2.
 */
class HideImage1AnimListener implements Animation.AnimationListener {

    final FloatPanel panel;

    private final ImageView image;

    HideImage1AnimListener(FloatPanel parent, ImageView hidden) {

        panel = parent;
        image = hidden;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        image.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}

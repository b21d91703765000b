package co.torvalor.camera;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Hides image_1 when its hide animation ends (the set has no fill-after), so it stays hidden while
 * image_2 drags the panel.
 */
class HideImage1AnimListener implements Animation.AnimationListener {

    final FloatPanel panel;

    private final ImageView image;

    HideImage1AnimListener(FloatPanel parent, ImageView image1) {

        panel = parent;
        image = image1;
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

package co.torvalor.camera;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Hides image_2 when its hide animation ends (the set has no fill-after), so it stays hidden while
 * image_1 drags the panel.
 */
class HideImage2AnimListener implements Animation.AnimationListener {

    final FloatPanel panel;

    private final ImageView image;

    HideImage2AnimListener(FloatPanel parent, ImageView image2) {

        panel = parent;
        image = image2;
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

/*
 * Makes one image visible and plays its show animation; FloatPanel builds it with image_1 and
 * shownAnim1, which fades in while sliding up from panelSize below, and hands it to
 * Image2TouchListener.
 */
package co.torvalor.camera;

import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

class Image1RevealCallback implements RevealCallback {

    final FloatPanel panel;

    private final ImageView image;
    private final AnimationSet animation;

    Image1RevealCallback(FloatPanel parent, ImageView imageView,
                         AnimationSet set) {

        panel = parent;
        image = imageView;
        animation = set;
    }

    @Override
    public void reveal() {

        image.setVisibility(View.VISIBLE);
        image.startAnimation(animation);
    }
}

/*
 * Makes one image visible and plays its show animation; FloatPanel builds it with image_2 and
 * shownAnim2, which fades in while sliding down from panelSize above, and hands it to
 * Image1TouchListener.
 */
package co.torvalor.camera;

import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

class Image2RevealCallback implements RevealCallback {

    final FloatPanel panel;

    private final ImageView image;
    private final AnimationSet animation;

    Image2RevealCallback(FloatPanel parent, ImageView imageView,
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

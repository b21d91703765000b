package co.torvalor.camera;

import android.widget.ImageView;

/**
 * Hides image_2 when its hide animation ends (the set has no fill-after), so it stays hidden while
 * image_1 drags the panel.
 */
class HideImage2AnimListener extends HideImage1AnimListener {

    HideImage2AnimListener(FloatPanel parent, ImageView image2) {

        super(parent, image2);
    }
}

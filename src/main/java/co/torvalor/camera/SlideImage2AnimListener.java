package co.torvalor.camera;

import android.widget.ImageView;

/**
 * Listener of image_2's slide-in after an image_1 drag: when it ends, both images are shown and
 * can be tapped again.
 */
class SlideImage2AnimListener extends ShowImageAnimListener {

    SlideImage2AnimListener(FloatPanel parent, ImageView image2, ImageView image1) {

        super(parent, image2, image1);
    }
}

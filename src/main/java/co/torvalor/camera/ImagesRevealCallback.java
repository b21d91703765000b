/*
 * Shows and re-enables both panel images, reversing what onConfigurationChanged does; FloatPanel
 * passes it to restorePanel on the first size change. panelView must already be inflated.
 */
package co.torvalor.camera;

import android.view.View;
import android.widget.ImageView;

import com.galdador.android.lifeimage.R;

class ImagesRevealCallback implements RevealCallback {

    final FloatPanel owner;

    ImagesRevealCallback(FloatPanel parent) {

        owner = parent;
    }

    @Override
    public void reveal() {

        ImageView img1 = (ImageView) owner.panelView.findViewById(R.id.image_1);
        ImageView img2 = (ImageView) owner.panelView.findViewById(R.id.image_2);

        img1.setVisibility(View.VISIBLE);
        img1.setEnabled(true);
        img2.setVisibility(View.VISIBLE);
        img2.setEnabled(true);
    }
}

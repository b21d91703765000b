/*
 * On click, shows the selected camera drawable; 100 ms later ResetImageRunnable restores the
 * unselected drawable and forwards the click.
 */
package co.torvalor.camera;

import android.view.View;
import android.widget.ImageView;

import com.galdador.android.lifeimage.R;

class PanelImageClickListener implements View.OnClickListener {

    private final ImageView image;
    final FloatPanel panel;

    PanelImageClickListener(FloatPanel parent, ImageView imageView) {
        this.panel = parent;
        this.image = imageView;
    }

    @Override
    public void onClick(final View view) {

        image.setImageResource(R.drawable.fpb_camera_selected);

        panel.postDelayed(new ResetImageRunnable(this, image, view), 100);
    }
}

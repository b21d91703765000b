/*
 * Restores the unselected camera drawable and passes the clicked view on through the panel
 * listener's onPanelLongClick.
 */
package co.torvalor.camera;

import android.view.View;
import android.widget.ImageView;

import com.galdador.android.lifeimage.R;

class ResetImageRunnable implements Runnable {

    final PanelImageClickListener parent;

    private final ImageView image;
    private final View view;

    ResetImageRunnable(PanelImageClickListener parent, ImageView image,
                       View view) {

        this.parent = parent;
        this.image = image;
        this.view = view;
    }

    @Override
    public void run() {

        image.setImageResource(R.drawable.fpb_camera_unselected);

        // With no listener set, only the image is reset.
        if (parent.panel.clickListener != null) {

            parent.panel.clickListener.onPanelLongClick(view);
        }
    }
}

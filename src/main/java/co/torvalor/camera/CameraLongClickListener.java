/*
 * Starts a drag of a FloatPanel when its camera icon is long-pressed, and only while the host's
 * firstLayout flag is set. The icon shows its selected image, and a CameraResetTask posted on the
 * host restores it 200 ms later. The host's panelDragging and image2Dragging flags are set, its
 * position is refreshed and snapY is set to -1. The static drag listener then gets the panel's
 * left and top, and the indicator animation plays only if the indicator is visible.
 */
package co.torvalor.camera;

import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.galdador.android.lifeimage.R;

class CameraLongClickListener implements View.OnLongClickListener {
	final FloatPanel host;
	private final ImageView icon;
    private final ImageView indicator;
    private final AnimationSet animSet;

	CameraLongClickListener(FloatPanel fp, ImageView iconView, ImageView indicatorView, AnimationSet animationSet) {
		host = fp;
		icon = iconView;
		indicator = indicatorView;
		animSet = animationSet;
	}
	
	@Override
	public boolean onLongClick(View v) {
        if (host.firstLayout) {
        	icon.setImageResource(R.drawable.fpb_camera_selected);
			host.postDelayed(new CameraResetTask(this, icon), 200);
	        host.panelDragging = true;
	        host.image2Dragging = true;
	        host.refreshPosition();
	        host.snapY = -1f;
	        if (FloatPanel.dragListener != null) FloatPanel.dragListener.onDragStart(host.panelLeft, host.panelTop);

            // play the indicator animation
            if (indicator.getVisibility() == View.VISIBLE) {
                indicator.startAnimation(animSet);
            }
        }
        // Returning true consumes the long press even when firstLayout is false, so no ordinary
        // click follows it.
        return true;
	}
}

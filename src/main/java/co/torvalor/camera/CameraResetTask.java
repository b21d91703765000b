/*
 * Runnable that puts the unselected camera image back on the icon; CameraLongClickListener posts
 * it on the panel 200 ms after showing the selected image.
 */
package co.torvalor.camera;

import android.widget.ImageView;

import com.galdador.android.lifeimage.R;

class CameraResetTask implements Runnable {
	final CameraLongClickListener owner;
	private final ImageView icon;

	CameraResetTask(CameraLongClickListener cameraLongClickListener, ImageView iconView) {
		owner = cameraLongClickListener;
		icon = iconView;
	}
	
	@Override public void run() {
		icon.setImageResource(R.drawable.fpb_camera_unselected);
	}
}

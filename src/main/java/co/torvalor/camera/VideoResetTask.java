/*
 * Runnable that puts the unselected video image back on the icon; VideoLongClickListener posts it
 * on the panel 200 ms after a long press.
 */
package co.torvalor.camera;

import android.widget.ImageView;

import com.galdador.android.lifeimage.R;

class VideoResetTask implements Runnable {
	final VideoLongClickListener owner;
	private final ImageView icon;

	VideoResetTask(VideoLongClickListener videoLongClickListener, ImageView iconView) {
		owner = videoLongClickListener;
		icon = iconView;
	}
	
	@Override public void run() {
		icon.setImageResource(R.drawable.fpb_video_unselected);
	}
}

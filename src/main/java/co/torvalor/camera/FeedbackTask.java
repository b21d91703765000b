/*
 * Finishes a click 100 ms after FeedbackClickListener showed the selected video image. It restores
 * the unselected image, then passes the clicked view to the host panel's click listener if one is
 * set.
 */
package co.torvalor.camera;

import android.view.View;
import android.widget.ImageView;

import com.galdador.android.lifeimage.R;

class FeedbackTask implements Runnable {
	final FeedbackClickListener owner;
	private final ImageView icon;
	private final View clickedView;

	FeedbackTask(FeedbackClickListener feedbackClickListener, ImageView imageView, View clickedView) {
		owner = feedbackClickListener;
		icon = imageView;
		this.clickedView = clickedView;
	}
	
	@Override public void run() {
		icon.setImageResource(R.drawable.fpb_video_unselected);
		if (owner.host.clickListener != null) owner.host.clickListener.onPanelClick(clickedView);
	}
}

/*
 * Gives a click on the video icon visible feedback: the selected image shows at once, and a
 * FeedbackTask posted on the panel 100 ms later finishes the click.
 */
package co.torvalor.camera;

import android.view.View;
import android.widget.ImageView;

import com.galdador.android.lifeimage.R;

class FeedbackClickListener implements View.OnClickListener {
	final FloatPanel host;
	private final ImageView icon;
	
	FeedbackClickListener(FloatPanel fp, ImageView imageView) {
		host = fp;
		icon = imageView;
	}
	
	@Override public void onClick(View v) {
		icon.setImageResource(R.drawable.fpb_video_selected);
		host.postDelayed(new FeedbackTask(this, icon, v), 100);
	}
}

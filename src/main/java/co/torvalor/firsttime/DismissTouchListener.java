/*
 * Closes the camera step dialog on the first touch event it gets, returning true so the touch
 * counts as handled.
 */
package co.torvalor.firsttime;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener {
	final CameraStepDialog dialog;

	DismissTouchListener(final CameraStepDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		this.dialog.dismiss();
		return true;
	}
}

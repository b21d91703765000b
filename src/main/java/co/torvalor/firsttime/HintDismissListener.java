/*
 * Closes the hint dialog on the first touch event, returning true so the touch counts as handled.
 */
package co.torvalor.firsttime;

import android.view.MotionEvent;
import android.view.View;

class HintDismissListener implements View.OnTouchListener {
	final HintDialog dialog;

	HintDismissListener(final HintDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		this.dialog.dismiss();
		return true;
	}
}

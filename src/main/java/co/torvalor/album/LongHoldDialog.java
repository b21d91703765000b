/*
 * Dialog whose content is a PointerView that follows the finger: attachToView records an anchor
 * view's window position, and each touch reaching the dialog is offset by it, recentres the
 * content there and goes to the TouchCallback. Call setContent and attachToView first; without
 * attachToView the offset stays 0,0.
 */
package co.torvalor.album;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.galdador.android.lifeimage.R;

public class LongHoldDialog extends Dialog {

	Context context;

	TouchCallback touchCallback;

	PointerView pointerView;

	View anchorView;

	int anchorX, anchorY;

	public LongHoldDialog(Context context) {
		super(context, R.style.LongHoldDialog);
		this.context = context;

		// Built here so setContent and setPointerVisible work before onCreate runs.
		pointerView = new PointerView(context);
	}

	public void setContent(View contentView) {
		pointerView.setContent(contentView);
	}

	public void setTouchCallback(TouchCallback tc) {
		touchCallback = tc;
	}

	public void setPointerVisible(boolean visible) {
		pointerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void attachToView(View v) {
		anchorView = v;
		final int[] loc = new int[2];
		// Captured once, so if the anchor moves later this must be called again.
		v.getLocationInWindow(loc);
		anchorX = loc[0];
		anchorY = loc[1];
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);

		setContentView(pointerView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (isShowing()) {

			if (pointerView != null) {

				pointerView.centerContentAt((int) event.getX() + anchorX,
						(int) event.getY() + anchorY);

				if (touchCallback != null) {
					touchCallback.onTouch(event, anchorX, anchorY);
				}
			}
		}

		// Returning false reports every touch as unhandled.
		return false;
	}
}

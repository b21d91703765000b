/*
 * Touch listener that forwards every event to App.settings when it is set, then returns false so
 * the view still handles the touch itself.
 */
package com.galdador.android.lifeimage;

import android.view.MotionEvent;
import android.view.View;

class MainTouchListener implements View.OnTouchListener {
    final Main owner;

    MainTouchListener(Main owner) {
        this.owner = owner;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (App.settings != null) {
			App.settings.onTouchEvent(event);
		}
		return false;
	}
}

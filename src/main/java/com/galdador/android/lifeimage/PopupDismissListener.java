/*
 * Calls setVisible(false) on the shared layout controller each time the action menu closes,
 * whatever the reason.
 */
package com.galdador.android.lifeimage;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	@Override
    public void onDismiss() {
    	App.layoutController.setVisible(false);
    }

	PopupDismissListener(ActionMenu menu) {
		this.menu = menu;
	}
	final ActionMenu menu;
}

/*
 * Receives the result of the theme chooser opened from the action menu. It calls setVisible(false)
 * on the layout controller when the chooser is cancelled, and on apply it passes the zoom level
 * and theme on to the controller.
 */
package com.galdador.android.lifeimage;

import co.torvalor.theme.ThemeChooserCallback;

class ThemeCallback implements ThemeChooserCallback {
	@Override
	public void onCancel() {
		App.layoutController.setVisible(false);
	}

	@Override
	public void onApply(int level, int theme) {
		// A negative value skips that step, so one call can apply only the zoom level, only the
		// theme, both or neither.
		if ( level >= 0 ) {
			App.layoutController.applyZoomLevel(level);
		}
		if ( theme >= 0 ) {
			App.layoutController.scheduleRefresh(theme);
		}
	}

	ThemeCallback(ActionMenu menu) {
		this.menu = menu;
	}
	final ActionMenu menu;
}

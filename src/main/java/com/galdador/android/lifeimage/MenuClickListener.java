/*
 * Closes the action menu it was built with whenever the attached view is clicked.
 */
package com.galdador.android.lifeimage;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		menu.dismiss();
	}
	
	MenuClickListener(ActionMenu menu) {
		this.menu = menu;
	}
	final ActionMenu menu;
}

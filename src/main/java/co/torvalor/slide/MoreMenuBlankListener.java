/*
 * Closes the more menu when its blank area is clicked.
 */
package co.torvalor.slide;

import android.view.View;

class MoreMenuBlankListener implements View.OnClickListener {

	final SlideMoreMenu menu;
	
	MoreMenuBlankListener(SlideMoreMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public void onClick(View v) {
		menu.dismiss();
	}
}

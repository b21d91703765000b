/*
 * Closes the share popup when its blank area is clicked.
 */
package co.torvalor.slide;

import android.view.View;

class SharePopupBlankListener implements View.OnClickListener {

	final SharePopup popup;
	
	SharePopupBlankListener(SharePopup popup) {
		this.popup = popup;
	}
	
	@Override
	public void onClick(View v) {
		popup.dismiss();
	}
}

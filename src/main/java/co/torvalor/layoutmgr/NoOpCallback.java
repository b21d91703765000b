/*
 * Confirmation callback that holds its controller but takes no action when onConfirm is called.
 */
package co.torvalor.layoutmgr;

import co.torvalor.album.ActionCallback;

class NoOpCallback implements ActionCallback {
	final LayoutController owner;

	NoOpCallback(LayoutController owner) {
		this.owner = owner;
	}

	@Override
	public void onConfirm() {
	}

}

/*
 * Action callback whose onConfirm is empty, so confirming through it changes nothing.
 */
package co.torvalor.layoutmgr;

import co.torvalor.album.ActionCallback;

class NoOpListener implements ActionCallback {

	final LayoutController owner;

	NoOpListener(LayoutController owner) {
		this.owner = owner;
	}

	@Override
	public void onConfirm() {
	}

}

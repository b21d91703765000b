/*
 * Confirmation callback: confirming deletes the current entry through the owning controller's
 * adapter, while dismissing leaves everything unchanged.
 */
package co.torvalor.layoutmgr;

import co.torvalor.album.ConfirmCallback;

class ViewListener implements ConfirmCallback {
	final LayoutController owner;

	ViewListener(LayoutController owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss() {
		// nothing to do when dismissed
	}

	@Override
	public void onConfirm() {
		owner.adapter.deleteCurrent();
	}
}

/*
 * Confirm callback that starts the controller's backup when confirmed and ignores a dismissal.
 */
package co.torvalor.layoutmgr;

import co.torvalor.album.ConfirmCallback;

class CallbackAdapter implements ConfirmCallback {

	final AlbumController owner;

	CallbackAdapter(AlbumController albumController) {
		owner = albumController;
	}

	@Override
	public void onConfirm() {
		owner.startBackup();
	}

	@Override
	public void onDismiss() {
	}

}

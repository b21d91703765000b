package co.torvalor.layoutmgr;

import co.torvalor.album.ConfirmCallback;

class DeleteItemListener implements ConfirmCallback {
	final AlbumController owner;

	DeleteItemListener(AlbumController owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss() {
		// nothing to do when dismissed
	}

	@Override
	public void onConfirm() {
		// Confirm removes the current item; dismiss leaves it.
		owner.moveCurrent();
	}
}

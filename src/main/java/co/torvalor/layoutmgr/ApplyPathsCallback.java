/*
 * Confirm callback that starts a restore from the paths it was built with when confirmed; a
 * dismissal does nothing.
 */
package co.torvalor.layoutmgr;

import co.torvalor.album.ConfirmCallback;

class ApplyPathsCallback implements ConfirmCallback {
	
	final AlbumController owner;
	private final String[] paths;

	ApplyPathsCallback(AlbumController albumController, String[] paths) {
		this.owner = albumController;
		this.paths = paths;
	}

	@Override
	public void onConfirm() {
		owner.startRestore(paths);
	}

	@Override
	public void onDismiss() {
		// do nothing
	}

}

/*
 * On cancel, flags the share as cancelled, runs updateAlbum and closes both dialogs.
 */
package co.torvalor.album2;

class ShareCallback implements ProgressCallback {

	final SharePreviewDialog dialog;

	ShareCallback(SharePreviewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel() {
		dialog.cancelled = true;
		dialog.updateAlbum();
		dialog.progressDialog.dismiss();
		dialog.dismiss();
	}
}

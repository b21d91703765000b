/*
 * Runnable that refreshes the share dialog's album and then dismisses the dialog.
 */
package co.torvalor.album2;

class DismissTask implements Runnable {
    final SharePreviewDialog dialog;

    DismissTask(SharePreviewDialog dialog) {
	this.dialog = dialog;
    }

    public void run() {

	dialog.updateAlbum();
	dialog.dismiss();

    }
}

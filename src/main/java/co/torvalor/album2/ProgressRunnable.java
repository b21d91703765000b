/*
 * Posted to the share dialog's handler to push a percentage into its progress dialog, capped at
 * 100.
 */
package co.torvalor.album2;

class ProgressRunnable implements Runnable {

	final SharePreviewDialog dialog;
	private final int percent;

	ProgressRunnable(SharePreviewDialog dialog, int percent) {
		this.dialog = dialog;
		this.percent = percent;
	}

	@Override
	public void run() {

		dialog.progressDialog.setProgress(Math.min(percent, 100));
	}
}

/*
 * Last step of the restore chain, run 88 ms after PostLoadRunnable. It sets progress to 90, closes
 * the dialog, resets the layout, restores orientation and clears the current flag.
 */
package co.torvalor.layoutmgr;

class FinishLoadRunnable implements Runnable {

	final PostLoadRunnable parent;

	FinishLoadRunnable(PostLoadRunnable postLoadRunnable) {
		this.parent = postLoadRunnable;
	}

	@Override
	public void run() {
		if (parent.task.owner.progressDialog != null) {
			parent.task.owner.progressDialog.updateProgress(90);
		}
		if (parent.task.owner.progressDialog != null) {
			parent.task.owner.progressDialog.dismiss();
		}
		parent.task.owner.layout.resetLayout();
		parent.task.owner.layout.restoreOrientation();
		parent.task.owner.layout.setCurrentFlag(false);
	}

}

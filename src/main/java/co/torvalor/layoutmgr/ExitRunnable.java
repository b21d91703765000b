/*
 * When run, ends the whole process with exit status 0 through System.exit.
 */
package co.torvalor.layoutmgr;

class ExitRunnable implements Runnable {
	final LayoutController owner;

	ExitRunnable(LayoutController owner) {
		this.owner = owner;
	}

	public void run() {
		System.exit(0);
	}
}

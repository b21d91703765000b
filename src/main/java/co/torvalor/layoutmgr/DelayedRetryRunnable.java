/*
 * Runnable posted by ViewAnimator.start that runs the animator's first step after a delay.
 */
package co.torvalor.layoutmgr;

class DelayedRetryRunnable implements Runnable {
	final ViewAnimator animator;
	DelayedRetryRunnable(ViewAnimator e) { this.animator = e; }
	@Override public void run() {
		this.animator.runStep();
	}
}

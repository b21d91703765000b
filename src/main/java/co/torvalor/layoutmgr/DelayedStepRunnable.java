/*
 * Runnable posted by ViewAnimator.scheduleStep that runs the animator's next step after a delay.
 */
package co.torvalor.layoutmgr;

class DelayedStepRunnable implements Runnable {
	final ViewAnimator animator;
	DelayedStepRunnable(ViewAnimator e) { this.animator = e; }
	@Override public void run() {
		this.animator.runStep();
	}
}

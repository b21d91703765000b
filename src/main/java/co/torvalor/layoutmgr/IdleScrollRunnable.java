/*
 * Posted by update after idleDelay ms without a touch; it clears touching, resets the fling time
 * and refreshes video.
 */
package co.torvalor.layoutmgr;

class IdleScrollRunnable implements Runnable {
		final ScrollController owner;

		IdleScrollRunnable(ScrollController scrollController) {
			this.owner = scrollController;
		}

		@Override
		public void run() {
			owner.touching = false;
			owner.resetFlingTime();
			// request view to refresh
			owner.refreshView();
		}
	}

/*
 * Posted by update once a scroll or fling stops; it clears flinging, reloads offsets from the
 * renderer and refreshes the date.
 */
package co.torvalor.layoutmgr;

class FlingEndRunnable implements Runnable {

	final ScrollController owner;

	FlingEndRunnable(ScrollController scrollController) {
		this.owner = scrollController;
	}

	@Override
	public void run() {
		owner.flinging = false;
		// refresh offset when fling finished
		owner.syncOffsetFromRenderer();
		owner.scrollToCurrent();
	}

}

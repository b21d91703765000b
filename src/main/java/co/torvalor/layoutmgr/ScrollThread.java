/*
 * Background loop that drives scrolling. It calls update at most once per 16 ms, about 60 frames a
 * second. The animator tick and the auto-scroll step run on every pass, roughly once a
 * millisecond. The loop continues until running is cleared.
 */
package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;

class ScrollThread extends Thread {

	final ScrollController owner;
	boolean running = true;
	int tick = 0;

	ScrollThread(ScrollController scrollController) {
		owner = scrollController;
	}

	@Override
	public void run() {
		while (running == true) {
			long timeNow = System.currentTimeMillis();
			long interval = timeNow - owner.lastFrameTime;
			if (interval < 16) {
				// frame update interval, running at most 60 FPS
			} else {
				owner.lastFrameTime = timeNow;
				owner.update();
			}

			App.layoutController.animator.tick(timeNow);
			owner.updateAutoScroll();

			try {
				sleep(1);
			} catch (InterruptedException e) {
				// do nothing
			}
		}
		super.run();
	}

}

/*
 * Posted by LayoutLoader.release so the overlay shows the layout again on the handler's thread.
 */
package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;

class RefreshRunnable implements Runnable {
	final LayoutLoader owner;

	RefreshRunnable(LayoutLoader loader) {
		this.owner = loader;
	}

	@Override
	public void run() {
		App.layoutController.overlay.showLayout();
	}
}

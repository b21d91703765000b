/*
 * Posted from HeaderItem.handleTouch: opens a header editor view at the header's screen rectangle
 * for the captured scroll position, stores its id in imageId for reloadPhoto, and schedules
 * removal of the layout item.
 */
package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;

class HeaderRefreshRunnable implements Runnable {
	final HeaderItem header;
	private final int scrollTo;

	HeaderRefreshRunnable(HeaderItem header, int scrollTo) {
		this.header = header;
		this.scrollTo = scrollTo;
	}

	@Override
	public void run() {
		int[] bounds = header.getRect(header.page, scrollTo);
		header.imageId = App.dataCache.addHeaderView(header.getDateText(), header.title, 1, header.scale, HeaderItem.headerColor(), bounds[0], bounds[1], bounds[2], bounds[3]);
		App.layoutController.deleteItemDelayed(header, 68L);
	}
}

package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;

import java.util.ArrayList;

public class LayoutLoader {

	private String albumKey;

	/**
	 * On tablets the view is zoomed to 0.67 and scrollToEnd gets about a third of the width. For
	 * example, 1200 px gives 395.
	 */
	void prepare() {
		App.layoutController.clearState();
		App.albumController.moveCurrent();
		App.layoutController.setDirty(false);
		App.layoutController.setStateTen();

		final int screenWidth = LayoutController.getDisplayMetrics().widthPixels;
		if (LayoutController.isTabletLayout()) {
			App.layoutController.setZoomFlag(0.67f, false);
			albumKey = App.albumController.scrollToEnd((int) (screenWidth * 0.32999998f));
		} else {
			albumKey = App.albumController.scrollToEnd(screenWidth);
		}
	}

	void loadList(ArrayList list) {
		App.albumController.lookupPath(albumKey, list);
	}

	/**
	 * Posts the overlay refresh, then restores zoom 1 and ends editing before committing the
	 * layout.
	 */
	void release() {
		App.layoutController.handler.post(new RefreshRunnable(this));
		App.albumController.loadAlbumKey(albumKey);

		App.layoutController.setZoomFlag(1.0f, false);
		App.layoutController.finishEditing(false);

		App.layoutController.commitLayout();
		App.albumController.deleteCurrent();
		App.layoutController.setDirty(true);
		App.layoutController.setVisible(false);
	}

}

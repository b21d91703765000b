/*
 * Manages a blank side list in the data cache. prepare clears state and adds the list, using the
 * full screen width, or a third of it with zoom 0.67 on tablets. loadList fills the list. release
 * removes it and restores zoom 1 and the layout. prepare must run first, because it sets the key
 * the other two methods use.
 */
package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;

import java.util.ArrayList;

public class LayoutLoader {

	private String albumKey;

	void prepare() {
		App.layoutController.clearImportState();
		App.dataCache.clearViews();
		App.layoutController.setFlag(false);
		App.layoutController.setSearchOpen();

		final int screenWidth = LayoutController.getDisplayMetrics().widthPixels;
		if (LayoutController.isTabletLayout()) {
			App.layoutController.setZoomFlag(0.67f, false);
			albumKey = App.dataCache.addBlankItem((int) (screenWidth * 0.32999998f));
		} else {
			albumKey = App.dataCache.addBlankItem(screenWidth);
		}
	}

	void loadList(ArrayList list) {
		App.dataCache.updateListItems(albumKey, list);
	}

	void release() {
		App.layoutController.handler.post(new RefreshRunnable(this));
		App.dataCache.removeFromContainer(albumKey);

		App.layoutController.setZoomFlag(1.0f, false);
		App.layoutController.finishEditing(false);

		App.layoutController.notifyLayout();
		App.dataCache.clearSideContainer();
		App.layoutController.setFlag(true);
		App.layoutController.setVisible(false);
	}

}

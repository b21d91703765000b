package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;

class RelayoutRunnable implements Runnable {
	final LayoutController owner;

	RelayoutRunnable(LayoutController owner) {
		this.owner = owner;
	}

	/**
	 * Pages are handled from last to first. Layouts keep their placed cells and are only moved to
	 * freshly computed bounds; the grid is not rebuilt. The bitmap loader is reset before the
	 * redraw.
	 */
	public void run() {
		if (owner.isSearchOpen()) {
			owner.releasePending();
		}

		owner.redoAction();

		int itemCount = owner.getItemCount();
		AlbumPageLayout item;
		int lid; // layout index
		LayoutItem layout;
		for (int itemIndex = itemCount - 1; itemIndex >= 0 && itemIndex < itemCount; itemIndex--) {
			item = owner.getAlbum(itemIndex);

			// skip any null items
			if (null == item) {
				continue;
			}

			// reposition the page header
			item.updateHeaderBounds(owner.getFocusBounds(), false, false, owner.isEditingState());

			item.updateTopOffset();

			// update all layouts on the given page
			for (lid = 0; lid < owner.countOf(item); lid++) {

				layout = owner.getLayoutOf(item, lid);

				// compute the new layout bounds and move the layout content
				float[] bounds = owner.computeBounds(item, layout.row, layout.col, layout.rowSpan,
						layout.colSpan);
				layout.applyBounds(bounds);

				// store the new bounds for repositioning
				layout.bounds = bounds;
			}
		}
		owner.refreshSelection(true, true);

		App.dataCache.resetHintOffset();

		owner.onGlReset();
		owner.setVisible(false);
	}

}

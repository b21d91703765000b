/*
 * Handles the result of the date picker that HeaderItem.handleTouch opens for a header. A chosen
 * date is re-rendered onto the header card. If the calendar day changed, the album page is moved
 * to the position that matches the new date. Both outcomes end the edit session.
 */
package co.torvalor.layoutmgr;

import co.torvalor.album.DateCallback;
import co.torvalor.details.util.LocaleUtil;
import co.torvalor.header.ShareRenderer;

import com.galdador.android.lifeimage.App;

import java.util.Date;

/**
 * The editing flag is the rightSide value from handleTouch, and it is reused as the highlight
 * state after re-rendering.
 */
class HeaderDateListener implements DateCallback {
	final HeaderItem header;
	private final boolean editing;

	HeaderDateListener(HeaderItem header, boolean editing) {
		this.header = header;
		this.editing = editing;
	}

	@Override
	public void onDismissed() {
		App.layoutController.finishSession(false, false);
	}

	@Override
	public void onDateChosen(Date date) {
		// This compares references, so a new Date object holding the same time still marks the
		// page dirty.
		if (header.page != null && header.date != date) header.page.markDirty();
		String loc = LocaleUtil.getLocale();
		header.setDateText(ShareRenderer.formatDate(date));
		// setDateText must run first, because renderHeader reads the text through getDateText
		// rather than from the date argument.
		header.renderHeader(header.page, header.scale, (int)header.left, (int)header.top, (int)header.right, (int)header.bottom, date, loc);
		if (header.bitmap != null) {
			App.layoutController.applyItemArray(header.page, header, header.getBounds(), true, false);
			header.setBitmap(header.page, header.bitmap, loc);
			header.setHighlighted(editing, false);
			header.notifyLayoutChanged();
			// Only year, month and day are compared, so a new time on the same day just refreshes
			// the headers. header.date still holds the old value until the next line.
			if (header.date.getYear() != date.getYear()
				|| header.date.getMonth() != date.getMonth()
				|| header.date.getDate() != date.getDate()) {

				header.date = date;
				int oldIdx = header.page.displayMode;
				App.layoutController.notifyAlbum(header.page);

				//find the album position for the new date
				long time = header.date.getTime();
				// newIdx ends one past the last album whose date is at or before the new time. For
				// album times 1, 5, 9 and time 6 it goes 1, then 2, and stays 2. If no album is
				// earlier, it stays 0.
				int newIdx = 0;
				for (int i = 0; i < App.layoutController.getItemCount(); ++i) {
					if (App.layoutController.getAlbum(i).getDate().getTime() <= time) newIdx = i + 1;
				}

				if (App.layoutController.canPlaceAtIndex(oldIdx, newIdx)) {
					App.layoutController.setAlbumAt(newIdx, header.page);

					if (oldIdx != newIdx) {
						App.layoutController.scrollToIndex(newIdx, 888);
					}
					App.layoutController.refreshHeaders();
				} else {
					App.layoutController.refreshHeaders();
				}
				App.layoutController.setDate(date);
			}
			else App.layoutController.refreshHeaders();
			App.layoutController.onGlReset();
		}
		// This runs on every path, including when the header has no bitmap to update.
		App.layoutController.finishSession(false, false);
	}
}

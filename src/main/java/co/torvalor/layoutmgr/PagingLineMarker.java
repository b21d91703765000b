/*
 * Draws one horizontal paging line on an album page as a display item added straight to the page's
 * item set. The constructor places the line from the controller's row scale for its index, loads
 * the line bitmap and adds the item; setVisible toggles it, and release hides it, removes it from
 * the page and nulls the marker, so release must be the last call.
 */
package co.torvalor.layoutmgr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.torvalor.picture.BmpMgr;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

class PagingLineMarker {
	float yPosition; // vertical position of the line
	co.torvalor.display.PhotoItem marker;
	AlbumPageLayout page;
	int pageIndex;

	final AlbumPageLayout owner;

	PagingLineMarker(AlbumPageLayout owner, AlbumPageLayout page, int index) {
		this.owner = owner;
		this.page = page;
		pageIndex = index;

		double scale = App.layoutController.getPageScale(page);
		// Divides by the page scale; for example, a row scale of 600 with a page scale of 2 puts
		// the line at y = 300.
		yPosition = (float) (App.layoutController.getRowScale(page, pageIndex) / scale);

		Context c = App.instance;
		Resources r = c.getResources();
		int id = R.drawable.paging_line;
		Bitmap image = BitmapFactory.decodeResource(r, id);

		final int PAGE_LINE_WIDTH = 1920;
		final int PAGE_LINE_HEIGHT = 4;
		// Crops to the top-left 1920 by 4 pixels when the resource exceeds either size.
		if ((image.getWidth() > PAGE_LINE_WIDTH) || (image.getHeight() > PAGE_LINE_HEIGHT)) {
			image = Bitmap.createBitmap(image, 0, 0, PAGE_LINE_WIDTH, PAGE_LINE_HEIGHT);
		}

		String path = owner.getNamedImagePath("paging_line");
		BmpMgr mgr = App.layoutController.bitmapMgrFor(image, path, null, null, false);

		int w = mgr.getWidth();
		int h = mgr.getHeight();

		// center the line vertically on its position
		marker = new co.torvalor.display.PhotoItem(0, (int) yPosition - h / 2, w, h, true, 0, 0, 0, 0, mgr);

		LayoutItem.applyStyle(marker, -1, 0, -1, 0.99f, -1, -1, -1);

		marker.setType("PagingLine");

		// add the line marker directly to the page
		page.pageSet.addItem(marker);
	}

	void release() {
		// Marks the item invisible before it leaves the page set.
		marker.getStyle().setQuality(co.torvalor.display.ItemState.UnVisiable);
		page.pageSet.removeAndRelease(marker);
		marker = null;
	}

	void setVisible(boolean visible) {
		LayoutController.applyQuietState(marker, visible);
	}

}

/*
 * Turns a drag from a toolbar view onto the album pages into a new item. The first move past the
 * threshold, while dragView is set and needsRefresh is clear, builds an item from the view's id
 * and the bitmap. It places the item in the touched page's grid, keeps a copy in dragItem and
 * starts the overlay image. It then sets needsRefresh, so later moves and the lift go to
 * handleSingleTouch. A lift or a full page clears dragView and ends editing.
 */
package co.torvalor.layoutmgr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.widget.ListView;

import co.torvalor.album.TouchCallback;
import co.torvalor.details.util.LocaleUtil;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

class DragTouchListener implements TouchCallback {

	final ItemDragHandler host;
	private final Bitmap bitmap;

	DragTouchListener(ItemDragHandler dragHandler, Bitmap bmp) {
		this.host = dragHandler;
		this.bitmap = bmp;
	}

	@Override
	public void onTouch(MotionEvent event, int x, int y) {
		int view_h = host.controller.getScreenHeight();

		float cur_x = event.getX() + x;
		// The event is shifted by the given x and y, and y also loses the controller's screen
		// height.
		float cur_y = event.getY() + y - view_h;

		int op = event.getAction();

		// Every event except the first qualifying move ends in this branch, including moves after
		// the item exists and the lift.
		if (host.needsRefresh || op != MotionEvent.ACTION_MOVE
				|| host.dragView == null) {
			switch (op) {
			case MotionEvent.ACTION_UP:
				if (host.needsRefresh) {
					host.handleSingleTouch(event, MotionEvent.ACTION_UP, cur_x,
							cur_y);
				}
				host.needsRefresh = false;
				host.dragView = null;
				App.settings.dismiss();
				host.controller.finishEditing(false);
				host.controller.setCurrentFlag(false);
				break;
			case MotionEvent.ACTION_MOVE:
				if (host.needsRefresh) {
					host.handleSingleTouch(event, MotionEvent.ACTION_MOVE,
							cur_x, cur_y);
				}
				break;
			default:
				break;
			}

			ListView dragView = new ListView(App.instance);
			dragView.setVerticalFadingEdgeEnabled(false);
			return;
		}

		if (!host.needsRefresh && op == MotionEvent.ACTION_MOVE
				&& host.dragView != null) {
			int h = (int) host.controller.getScaledWidth(host.scaleLimits[1]);
			int v = (int) host.controller.getScaledWidth(host.scaleLimits[0]);
			int dh = (h / 2);
			// Half-sizes of the item rectangle. With v = 100, dv = 50, so dropping starts only
			// once cur_y passes 58.
			int dv = (v / 2);

			// Only start dropping once the touch is far enough below the top edge
			if (cur_y - dv > 8F) {
				host.controller.notifyRefresh();

				int idx = host.findPageAt(cur_x, cur_y);
				AlbumPageLayout layout = host.controller.getAlbum(idx);
				// A page that isFull reports cannot take the item, so after the dialog the drag is
				// cancelled just as on a lift.
				if (AlbumController.isFull(layout)) {
					host.controller.showMaxObjectsDialog();
					host.dragView = null;
					App.settings.dismiss();
					host.controller.finishEditing(false);
					host.controller.setCurrentFlag(false);
					return;
				}

				float x1 = cur_x - dh;
				// The rectangle is centred on the touch and moved into page coordinates by the
				// scroll top and the page's top offset. With cur_x 200 and dh 50 it spans x from
				// 150 to 250.
				float y1 = (cur_y - dv) + host.controller.getScrollTop() - layout.getTopOffset();
				float x2 = cur_x + dh;
				float y2 = (cur_y + dv) + host.controller.getScrollTop() - layout.getTopOffset();
				host.lastTouchX = cur_x;
				host.currentTouchY = cur_y;
				host.lastTouchY = cur_y;
				host.touchScrollOffset = host.controller.getScrollTop();
				int startX = host.controller.columnAtX(x1);
				int startY = host.controller.indexAtY(layout, y1);
				// Keeps the column span inside the row: with 4 pages per row and a span of 2,
				// start column 3 becomes 2.
				if (startX + host.scaleLimits[1] > App.layoutController.pagesPerRow) {
					startX = ( App.layoutController.pagesPerRow - host.scaleLimits[1]);
				}
				int ext_y = host.controller.getOccupancyGrid(layout).resolveValue(startY, startX);
				// The grid's index is clamped to the range 0 through the page's count minus one.
				if (ext_y > host.controller.countOf(layout) - 1) {
					ext_y = host.controller.countOf(layout) - 1;
				} else if (ext_y < 0) {
					ext_y = 0;
				}

				LayoutItem sticker = null;
				Bitmap tmp_bmp = this.bitmap;
				boolean has_cover = true;

				// Camera, photo, video and text set pendingActionType to 1, 2, 3 and 4, and blank
				// leaves it unchanged. The image kinds need a bitmap; without one no item is made
				// and nothing is placed.
				switch (host.dragView.getId()) {
				case R.id.action_video: {
					if (tmp_bmp != null) {
						PhotoItem captureItem = null;
						host.pendingActionType = 3;
						captureItem = new PhotoItem();
						sticker = captureItem;
						captureItem.setImage(layout, tmp_bmp, "photo-"
								+ tmp_bmp.getWidth() + "-" + tmp_bmp.getHeight());
						host.controller.setItemBitmapBounds(layout, sticker, sticker.bitmap, x1, y1, x2, y2);
						captureItem.refreshLayout(true);
					} else {
						sticker = null;
					}
				}
					break;
				case R.id.action_photo: {
					if (tmp_bmp != null) {
						host.pendingActionType = 2;
						VideoItem videoItem = new VideoItem();
						sticker = videoItem;
						videoItem.setImage(layout, tmp_bmp, "video-"
								+ tmp_bmp.getWidth() + "-" + tmp_bmp.getHeight());
						host.controller.setItemBitmapBounds(layout, sticker, sticker.bitmap, x1, y1, x2, y2);
						videoItem.updateState(layout, true, host.controller.isEditingState(), true);
					}
				}
					break;
				case R.id.action_camera: {
					if (tmp_bmp != null) {
						host.pendingActionType = 1;
						PhotoItem capture = new PhotoItem();
						sticker = capture;
						capture.setImage(layout, tmp_bmp, "camera-"
								+ tmp_bmp.getWidth() + "-" + tmp_bmp.getHeight());
						host.controller.setItemBitmapBounds(layout, sticker, sticker.bitmap, x1, y1, x2, y2);
						capture.refreshLayout(true);
					}
				}
					break;
				case R.id.action_text: {
					host.pendingActionType = 4;
					MemoItem note = new MemoItem();
					sticker = note;
					// The memo's saved height comes from scaleLimits[0] and its width from
					// scaleLimits[1], and it draws the first memo background.
					note.savedHeight = host.scaleLimits[0];
					note.savedWidth = host.scaleLimits[1];
					note.bitmapKey = note.resolveResource(layout, MemoItem.getBgResName(0));
					Bitmap mbmp = BitmapFactory.decodeResource(App.instance.getResources(), MemoItem.getBgRes(0));
					host.controller.setItemBitmapBounds(layout, sticker, mbmp, x1, y1, x2, y2);
					App.layoutController.setItemIndex(sticker, 1);
				}
					break;
				case R.id.action_blank: {
					BlankLayoutItem blank = new BlankLayoutItem();
					sticker = blank;
					has_cover = false;
					blank.loadBlankSized(layout, LocaleUtil.getLocale(), (int) x1, (int) y1, (int) x2, (int) y2);
					host.controller.setItemBitmapBounds(layout, sticker, sticker.bitmap, x1, y1, x2, y2);
					host.controller.setItemFloat(blank, 0, 0.99F);
					break;
				}
				}

				if (sticker != null) {
					sticker.setBounds(x1, y1, x2, y2);
					// The item is placed at index ext_y with the scaleLimits span, and the page is
					// marked dirty before its paging lines and the range at ext_y are refreshed.
					layout.placeLayoutAt(sticker, host.scaleLimits[0], host.scaleLimits[1], ext_y);

					host.controller.setCurrentFlag(true);
					host.needsRefresh = true;
					layout.markDirty();
					layout.updatePagingLines();
					host.controller.refreshRangeWithIndex(layout, ext_y, false, true, true, 0x03);
					// The drag keeps its own copy of the item with the same rectangle, plus the
					// page's displayMode and ext_y as the target.
					host.dragItem = sticker.copy();
					host.dragItem.setBounds(x1, y1, x2, y2);

					host.activeIndex = layout.displayMode;
					host.targetIndex = ext_y;
					host.controller.setStateOne();
					host.layoutMoved = false;

					if (sticker instanceof BlankLayoutItem) {
						// A blank item is released and then exported right after placement.
						sticker.release();
						((BlankLayoutItem) sticker).exportBlank();
					}

					App.settings.setPointerVisible(false);

					// create dragView bounds
					int[] bounds = { (int) (cur_x - host.zoomFactor * h / 2.0F),
							(int) (cur_y - host.zoomFactor * v / 2.0F),
							(int) (host.zoomFactor * h / 2.0F + cur_x),
							(int) (host.zoomFactor * v / 2.0F + cur_y) };

					// add the drag img into controller overlay
					if (host.controller.overlay != null) {
						// The overlay image is the item size scaled by zoomFactor around the
						// touch, and its start and end bounds are the same. For example, h 100,
						// zoomFactor 1.2 and cur_x 200 give x from 140 to 260.
						host.controller.overlay.animateImage(sticker.displayItem,
								sticker.bitmapKey, 0, bounds, bounds,
								sticker.getCropRect(), has_cover, sticker.getFrameStyle());
					}
				}
			}
		}
	}

}

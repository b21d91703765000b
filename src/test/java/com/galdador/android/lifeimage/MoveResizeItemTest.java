/*
 * In edit mode, a long press and drag moves the album's last item onto the first item's cell.
 * After the animator settles, the item must be first, at row 0 and column 0, with the count
 * unchanged. The item is then tapped to select it and its bottom-right corner dragged out by half
 * its size, which must give 3×3 spans. Pinching in (gap 200 to 100) must give 2×2, and spreading
 * (100 to 300) must give 6×6. Touches go straight to Main's GL view, with the main looper's clock
 * advanced by hand between them.
 */
package com.galdador.android.lifeimage;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.concurrent.TimeUnit;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.LayoutItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * In edit mode a long press and drag moves an item to another cell; dragging its corner handle or pinching it
 * resizes its spans.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveResizeItemTest {

	@Test
	public void longPressDragMovesTheItemAndItsCornerHandleResizesIt() throws Exception {
		Main main = Host.startMain().get();
		// Clicks the mode button only when the app is not already in edit mode, since the click
		// toggles it.
		if (!main.isEditMode()) {
			Main.modeButton.performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		AlbumPageLayout album = App.layoutController.getCurrentAlbum();
		int count = album.getLayoutCount();
		LayoutItem last = album.getLayout(count - 1), first = album.getLayout(0);
		float left0 = first.left, top0 = first.top;
		// Item coordinates are in album layout space; adding the album's top offset minus the
		// scroll gives view coordinates. For example, offset 120 and scroll 40 give dy = 80.
		int dy = album.getTopOffset() - App.layoutController.getScrollTop();
		float x = last.getMidX(), y = last.getMidY() + dy;
		// The target keeps the touch point's position within the item, so the item is dropped
		// lined up with the first cell.
		float tx = first.left + x - last.left, ty = first.top + y - last.top;

		Host.touch(main.glView, MotionEvent.ACTION_DOWN, x, y);
		// Advances 450 ms of looper time with the finger down and still.
		ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS); // long press picks it up
		// Ten equal steps, each followed by 16 ms of looper time.
		for (int i = 1; i <= 10; i++) {
			Host.touch(main.glView, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 10, y + (ty - y) * i / 10);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		Host.touch(main.glView, MotionEvent.ACTION_UP, tx, ty);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// the layout animator's thread slides it into the first cell
		assertTrue(Host.idleUntil(() -> last.top == top0 && last.left == left0, 3000));
		assertEquals(count, album.getLayoutCount());
		assertEquals(0, indexOf(album, last));
		assertEquals(0, last.row);
		assertEquals(0, last.col);

		// tap selects it, then its bottom-right corner handle dragged out by half its size
		float l = last.left, t = last.top + dy, r = last.right, b = last.bottom + dy;
		Host.touch(main.glView, MotionEvent.ACTION_DOWN, (l + r) / 2, (t + b) / 2);
		Host.touch(main.glView, MotionEvent.ACTION_UP, (l + r) / 2, (t + b) / 2);
		// Lets 600 ms pass between the selecting tap and the corner press.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// The press lands 4 pixels right of and below the corner. The five moves carry it out by
		// half the item's width and height, ending at r + 4 + (r − l)/2.
		Host.touch(main.glView, MotionEvent.ACTION_DOWN, r + 4, b + 4);
		for (int i = 1; i <= 5; i++) {
			Host.touch(main.glView, MotionEvent.ACTION_MOVE, r + 4 + (r - l) * i / 10, b + 4 + (b - t) * i / 10);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		Host.touch(main.glView, MotionEvent.ACTION_UP, r + 4 + (r - l) / 2, b + 4 + (b - t) / 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(3, last.rowSpan);
		assertEquals(3, last.colSpan);

		// two fingers on it: pinching them together shrinks it, spreading them grows it
		float mx = (l + r) / 2, my = (t + b) / 2;
		// A gap of 200 to 100 halves the finger spread and shrinks 3×3 to 2×2; the next pinch, 100
		// to 300, triples it and grows 2×2 to 6×6.
		pinch(main, mx, my, 200, 100);
		assertEquals(2, last.rowSpan);
		assertEquals(2, last.colSpan);
		pinch(main, mx, my, 100, 300);
		assertEquals(6, last.rowSpan);
		assertEquals(6, last.colSpan);
	}

	/**
	 * Sends a two-finger gesture on a horizontal line centred on (cx, cy), all events with one
	 * timestamp: first finger down, second down, five moves, second up, first up. The move gaps
	 * step linearly over i = 0..4; from 200 to 100 they are 200, 175, 150, 125, 100.
	 */
	static void pinch(Main main, float cx, float cy, float fromGap, float toGap) {
		long t = SystemClock.uptimeMillis();
		main.glView.dispatchTouchEvent(Host.pointers(t, MotionEvent.ACTION_DOWN, cx - fromGap / 2, cy));
		// Shifting 1 by ACTION_POINTER_INDEX_SHIFT puts pointer index 1 into the action, marking
		// the second finger as the one going down.
		main.glView.dispatchTouchEvent(Host.pointers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - fromGap / 2, cy, cx + fromGap / 2, cy));
		for (int i = 0; i <= 4; i++) {
			float gap = fromGap + (toGap - fromGap) * i / 4;
			main.glView.dispatchTouchEvent(Host.pointers(t, MotionEvent.ACTION_MOVE, cx - gap / 2, cy, cx + gap / 2, cy));
		}
		main.glView.dispatchTouchEvent(Host.pointers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - toGap / 2, cy, cx + toGap / 2, cy));
		main.glView.dispatchTouchEvent(Host.pointers(t, MotionEvent.ACTION_UP, cx - toGap / 2, cy));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * Matches by reference and returns -1 when the item is not in the album.
	 */
	static int indexOf(AlbumPageLayout album, LayoutItem item) {
		for (int i = 0; i < album.getLayoutCount(); i++)
			if (album.getLayout(i) == item) return i;
		return -1;
	}
}

package com.galdador.android.lifeimage;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.util.concurrent.TimeUnit;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.LayoutItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J8: in edit mode a tap selects an item, the edit bar's delete removes it from the album. */
@RunWith(RobolectricTestRunner.class)
public class EditItemsTest {

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void tappedItemIsDeletedFromTheEditBar() throws Exception {
		Main main = Host.startMain().get();
		AlbumPageLayout album = App.layoutController.getCurrentAlbum();
		int before = album.getLayoutCount();
		LayoutItem photo = album.getLayout(before - 1);

		float x = photo.getMidX(), y = photo.getMidY() + album.getTopOffset() - App.layoutController.getScrollTop();
		touch(main.glView, MotionEvent.ACTION_DOWN, x, y);
		touch(main.glView, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		View delete = main.deleteActionBarView.findViewById(R.id.actionbar_delete_btn);
		assertTrue(delete.performClick());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(before - 1, album.getLayoutCount());
		assertFalse(contains(album, photo));
	}

	static boolean contains(AlbumPageLayout album, LayoutItem item) {
		for (int i = 0; i < album.getLayoutCount(); i++)
			if (album.getLayout(i) == item) return true;
		return false;
	}
}

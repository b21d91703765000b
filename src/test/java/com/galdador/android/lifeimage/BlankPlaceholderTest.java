package com.galdador.android.lifeimage;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.util.concurrent.TimeUnit;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.BlankLayoutItem;
import co.torvalor.layoutmgr.LayoutItem;
import co.torvalor.placeholder.PlaceholderView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J6: action_blank adds a BlankLayoutItem drawn with the blank-space text; a tap opens its PlaceholderView. */
@RunWith(RobolectricTestRunner.class)
public class BlankPlaceholderTest {

	static View find(View v, Class<?> type) {
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		return null;
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void blankIsAddedAndOpensItsEditor() throws Exception {
		Main main = Host.startMain().get();
		AlbumPageLayout album = App.layoutController.getCurrentAlbum();
		int before = album.getLayoutCount();
		main.actionBarView.findViewById(R.id.action_blank).performClick();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(before + 1, album.getLayoutCount());
		LayoutItem blank = album.getLayout(before);
		assertTrue(blank instanceof BlankLayoutItem);
		assertNotNull(blank.displayItem);
		assertTrue(blank.right > blank.left && blank.bottom > blank.top);

		float x = blank.getMidX(), y = blank.getMidY() + album.getTopOffset() - App.layoutController.getScrollTop();
		touch(main.glView, MotionEvent.ACTION_DOWN, x, y);
		touch(main.glView, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertNotNull("placeholder editor", find(main.findViewById(android.R.id.content), PlaceholderView.class));
	}
}

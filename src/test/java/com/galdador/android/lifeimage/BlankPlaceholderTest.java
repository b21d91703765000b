/*
 * Adds a blank item from the action bar and checks that it is appended with a display item and a
 * positive size. A down/up at its centre on the GL view must then open a PlaceholderView under the
 * content view. Each step idles 600 ms of looper time so that posted work finishes.
 */
package com.galdador.android.lifeimage;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import java.util.concurrent.TimeUnit;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.BlankLayoutItem;
import co.torvalor.layoutmgr.LayoutItem;
import co.torvalor.placeholder.PlaceholderView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** action_blank adds a BlankLayoutItem drawn with the blank-space text; a tap opens its PlaceholderView. */
@RunWith(RobolectricTestRunner.class)
public class BlankPlaceholderTest {

	@Test
	public void blankIsAddedAndOpensItsEditor() throws Exception {
		Main main = Host.startMain().get();
		AlbumPageLayout album = App.layoutController.getCurrentAlbum();
		int before = album.getLayoutCount();
		// The blank action is looked up in the activity's actionBarView field.
		main.actionBarView.findViewById(R.id.action_blank).performClick();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(before + 1, album.getLayoutCount());
		// The blank is appended, so it sits at the index equal to the old count.
		LayoutItem blank = album.getLayout(before);
		assertTrue(blank instanceof BlankLayoutItem);
		assertNotNull(blank.displayItem);
		assertTrue(blank.right > blank.left && blank.bottom > blank.top);

		// Converts the item's centre to screen y by adding the album's top offset and subtracting
		// the scroll top.
		float x = blank.getMidX(), y = blank.getMidY() + album.getTopOffset() - App.layoutController.getScrollTop();
		Host.touch(main.glView, MotionEvent.ACTION_DOWN, x, y);
		Host.touch(main.glView, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertNotNull("placeholder editor", Host.find(main.findViewById(android.R.id.content), PlaceholderView.class));
	}
}

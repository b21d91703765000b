package com.galdador.android.lifeimage;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import java.util.concurrent.TimeUnit;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.LayoutItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** In edit mode a tap selects an item; the date check box shows its date label; delete asks, and yes removes it. */
@RunWith(RobolectricTestRunner.class)
public class EditItemsTest {

	@Test
	public void tappedItemShowsItsDateAndIsDeletedAfterAsking() throws Exception {
		Main main = Host.startMain().get();
		AlbumPageLayout album = App.layoutController.getCurrentAlbum();
		int before = album.getLayoutCount();
		LayoutItem photo = album.getLayout(before - 1);

		float x = photo.getMidX(), y = photo.getMidY() + album.getTopOffset() - App.layoutController.getScrollTop();
		Host.touch(main.glView, MotionEvent.ACTION_DOWN, x, y);
		Host.touch(main.glView, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// the date check box shows the item's date label: the saved item then carries its time stamp
		assertFalse(photo.toXml(album).contains("timeStamp"));
		main.dateCheckBox.performClick();
		assertTrue(photo.toXml(album).contains("timeStamp"));
		View delete = main.deleteActionBarView.findViewById(R.id.actionbar_delete_btn);
		assertTrue(delete.performClick());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(before, album.getLayoutCount()); // delete asks first
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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

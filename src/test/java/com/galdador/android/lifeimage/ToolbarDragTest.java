package com.galdador.android.lifeimage;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import java.util.concurrent.TimeUnit;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.MemoItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Long-press the text icon, drag it over the album and release: a memo joins the album and its editor opens. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarDragTest {

	static int memos(AlbumPageLayout album) {
		int n = 0;
		for (int i = 0; i < album.getLayoutCount(); i++) if (album.getLayout(i) instanceof MemoItem) n++;
		return n;
	}

	@Test
	public void droppedTextIconAddsAMemo() throws Exception {
		Main main = Host.startMain().get();
		AlbumPageLayout album = App.layoutController.getCurrentAlbum();
		int before = album.getLayoutCount(), memos = memos(album);

		View text = main.actionBarView.findViewById(R.id.action_text);
		text.performLongClick();
		ShadowLooper.idleMainLooper();
		assertTrue("drag pointer shown", App.settings.isShowing());

		// the icon keeps the finger: moves and the release reach it, in its own coordinates
		int[] icon = new int[2], gl = new int[2];
		text.getLocationInWindow(icon);
		main.glView.getLocationInWindow(gl);
		float x = gl[0] + main.glView.getWidth() / 2f - icon[0];
		float y = gl[1] + main.glView.getHeight() / 3f - icon[1];
		Host.touch(text, MotionEvent.ACTION_MOVE, x, y);
		Host.touch(text, MotionEvent.ACTION_MOVE, x + 4, y + 4);
		Host.touch(text, MotionEvent.ACTION_UP, x + 4, y + 4);

		// the drop animates back, then performPendingAction opens the memo's editor
		assertTrue("memo editor opened after the drop", Host.idleUntil(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return Host.find(main.findViewById(android.R.id.content), EditText.class) != null;
		}, 5000));
		assertEquals(before + 1, album.getLayoutCount());
		assertEquals(memos + 1, memos(album));
		assertFalse(App.settings.isShowing());
	}
}

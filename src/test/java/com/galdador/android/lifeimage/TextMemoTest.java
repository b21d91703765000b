package com.galdador.android.lifeimage;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import java.util.concurrent.TimeUnit;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.LayoutItem;
import co.torvalor.layoutmgr.MemoItem;
import co.torvalor.picture.BmpMgr;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** action_text adds a MemoItem; the typed text and the chosen colour swatch end up in it. */
@RunWith(RobolectricTestRunner.class)
public class TextMemoTest {

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void typedTextAndColourMakeTheMemo() throws Exception {
		Main main = Host.startMain().get();
		AlbumPageLayout album = App.layoutController.getCurrentAlbum();
		int before = album.getLayoutCount();

		// tap "text": a memo joins the album and its editor opens on it
		main.actionBarView.findViewById(R.id.action_text).performClick();
		idle(600); // the editor opens 220 ms later; Main takes the next click after 500 ms
		assertEquals(before + 1, album.getLayoutCount());
		LayoutItem last = album.getLayout(before);
		assertTrue(last instanceof MemoItem);
		MemoItem memo = (MemoItem) last;
		EditText editor = Host.find(main.findViewById(android.R.id.content), EditText.class);
		assertNotNull("memo editor shown", editor);
		editor.setText("Buy milk");

		// any other button ends the edit: the typed text goes into the memo
		main.moreButton.performClick();
		idle(100);
		assertEquals("Buy milk", memo.getText());
		assertNotNull(memo.displayItem);

		// a tap on the memo selects it and shows the colour swatches on the edit bar
		float x = memo.getMidX(), y = memo.getMidY() + album.getTopOffset() - App.layoutController.getScrollTop();
		Host.touch(main.glView, MotionEvent.ACTION_DOWN, x, y);
		Host.touch(main.glView, MotionEvent.ACTION_UP, x, y);
		idle(400); // a single tap is taken after 350 ms
		ViewGroup swatches = (ViewGroup) main.deleteActionBarView.findViewById(R.id.main_memo_color_cantainer);
		assertEquals(View.VISIBLE, swatches.getVisibility());
		ImageView green = (ImageView) swatches.getChildAt(1 + 3); // after the label: yellow, gray, pink, green
		Bitmap yellow = loaded(memo);
		green.performClick();
		idle(0);
		String xml = memo.toXml(album);
		assertTrue(xml, xml.contains("green"));
		assertTrue(xml, xml.contains("Buy milk"));
		// the picture that later loads read is the green redraw
		Bitmap now = loaded(memo);
		assertFalse(now.sameAs(yellow));
		assertEquals(0xffc5e1a5, now.getPixel(1, 1));
	}

	/** The memo's picture as a load after the bitmap's release reads it: its file, once written. */
	static Bitmap loaded(MemoItem memo) throws InterruptedException {
		assertTrue(Host.idleUntil(() -> BmpMgr.pendingSaves == 0, 5000));
		return BitmapFactory.decodeFile(memo.displayItem.getBitmap().getPath());
	}
}

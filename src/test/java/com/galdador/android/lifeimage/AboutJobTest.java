/*
 * Checks that the about item in the more popup opens an external page: a real down/up touch on the
 * item must close the popup and start an ACTION_VIEW intent with an http or https URI.
 */
package com.galdador.android.lifeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** more, then about, opens the about page with an ACTION_VIEW intent. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

	@Test
	public void moreThenAboutViewsTheAboutPage() {
		Main main = Host.startMain().get();
		main.getActionBar().getCustomView().findViewById(R.id.action_more).performClick();
		ShadowLooper.idleMainLooper();
		PopupWindow more = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(more.isShowing());
		View about = more.getContentView().findViewById(R.id.action_about);
		// A positive height shows the item has been laid out, so the touch point below falls
		// inside it.
		assertTrue(about.getHeight() > 0);

		// a finger down and up on the item, as the touch reaches it
		long t = SystemClock.uptimeMillis();
		float x = about.getWidth() / 2f, y = about.getHeight() / 2f;
		// A raw down and up 50 ms apart send the touch through the item's own touch handling,
		// which performClick would bypass.
		about.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		about.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();

		assertFalse(more.isShowing());
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertNotNull(intent.getData());
		// startsWith("http") accepts both http and https.
		assertTrue(intent.getData().getScheme().startsWith("http"));
	}
}

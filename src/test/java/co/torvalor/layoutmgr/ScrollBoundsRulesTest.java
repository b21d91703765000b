package co.torvalor.layoutmgr;

import static org.junit.Assert.*;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Rules scrolling rests on: scroll limits by zoom, clamping, spring back and fling bounds. */
@RunWith(RobolectricTestRunner.class)
public class ScrollBoundsRulesTest {

	@Test
	public void scrollStaysWithinContentAndSpringsBack() throws Exception {
		Host.startMain();
		LayoutController lc = App.layoutController;
		assertTrue(Host.idleUntil(() -> lc.getItemCount() == 1, 10000));
		for (int year = 2010; year < 2018; year++)
			lc.adapter.addAlbumItem(new java.util.Date((year - 1970) * 365L * 86400000L), "");
		ScrollController sc = lc.scrollController;
		int[] content = { -1 };                          // the albums' pages load in the background
		assertTrue(Host.idleUntil(() -> {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			int now = lc.computeContentHeight();
			boolean same = now == content[0];
			content[0] = now;
			return same && sc.isFinished() && !sc.flinging;
		}, 20000));

		// limits: content minus the view; horizontal range only when zoomed (a third of the width at 1.5)
		int maxY = lc.computeContentHeight() - lc.getTopPadding() - lc.getViewHeight();
		assertTrue(maxY > 0);
		sc.updateLimits(1.0f);
		sc.scrollToPosition(0, maxY + 300, true);
		sc.scrollWithinBounds(0, 0);                     // past the end: springs back to the end
		assertTrue(settle(sc));
		assertEquals(maxY, lc.getScrollTop());

		sc.scrollToPosition(0, -50, true);               // above the top: the offset is reset to 0
		assertEquals(0, lc.getScrollTop());

		sc.scrollWithinBounds(0, -100000);               // a fast fling down stops at the end, not past it
		assertTrue(settle(sc));
		assertEquals(maxY, lc.getScrollTop());
		sc.scrollWithinBounds(0, 100000);                // and up stops at the top
		assertTrue(settle(sc));
		assertEquals(0, lc.getScrollTop());

		lc.setZoom(1.5f);                                // zoomed: the end moves by a third of the view
		int maxY15 = (int) (lc.computeContentHeight() - lc.getTopPadding() - lc.getViewHeight() / 1.5f);
		sc.scrollToPosition(0, maxY15 + 300, true);
		sc.scrollWithinBounds(0, 0);
		assertTrue(settle(sc));
		assertEquals(maxY15, lc.getScrollTop());
		lc.setZoom(1.0f);
	}

	/** Advances the clock while the app's ScrollThread runs the scroller, until it has finished. */
	private static boolean settle(ScrollController sc) throws InterruptedException {
		return Host.idleUntil(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return sc.isFinished() && !sc.flinging;
		}, 10000);
	}
}

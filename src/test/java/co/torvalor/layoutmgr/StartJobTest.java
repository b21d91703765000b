/*
 * Sends stderr to a buffer and to the real stream while Main starts, waits until BmpMgr has no
 * pending saves and the task queue is empty, and then restores stderr. The test fails if any
 * printed text contains "Exception". It then checks App's static fields, the broadcast receivers,
 * Main's action bar, GL view and timeline strip. Last, it checks that LayoutController was sized
 * from the GL view and holds one album of six tutorial photos copied into the album's folder.
 */
package co.torvalor.layoutmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import co.torvalor.display.GestureGLSurfaceView;
import co.torvalor.picture.BmpMgr;
import co.torvalor.timeline.TimelineView;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/** The first start, App then Main, and what it leaves behind. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Test
	public void firstStartFillsAppAndMainAndBuildsTheTutorialAlbum() throws Exception {
		// Everything the start and its workers print to stderr, still shown.
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		final PrintStream err = System.err;
		// Autoflush is on and each byte goes to both the buffer and the real stderr, so output
		// stays visible while it is captured.
		System.setErr(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				log.write(b);
				err.write(b);
			}
		}, true));
		Main main;
		try {
			main = Host.startMain().get();
			// The result is not asserted: the wait only lets background workers print before
			// stderr is restored.
			Host.idleUntil(() -> BmpMgr.pendingSaves == 0 && App.taskExecutor.isQueueEmpty(), 10000);
		} finally {
			// Restored in finally so a failing start does not leave stderr redirected for later
			// tests.
			System.setErr(err);
		}
		// The whole captured log is the failure message, so the stack trace shows in the report.
		assertFalse(log.toString(), log.toString().contains("Exception"));

		// App's static state
		assertSame(RuntimeEnvironment.getApplication(), App.instance);
		assertNotNull(App.robotoRegular);
		assertNotNull(App.robotoMedium);
		assertNotNull(App.clockTypeface);
		assertEquals(12, App.calendarMonths.length);
		assertEquals(main.getString(R.string.input_caption), App.captionHint);
		assertTrue(new File(App.tempDir, ".nomedia").isFile());
		assertNotNull(App.shareImageTargets);
		assertNotNull(App.shareMultipleTargets);
		assertNotNull(App.shareVideoTargets);
		assertTrue(App.backgroundService.isAlive());
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Receivers must be registered for locale changes and media mounts.
		assertTrue(app.hasReceiverForIntent(new Intent(Intent.ACTION_LOCALE_CHANGED)));
		assertTrue(app.hasReceiverForIntent(new Intent(Intent.ACTION_MEDIA_MOUNTED)));

		// Main's views: the action bar with its buttons, the GL album view, the timeline strip
		View bar = main.getActionBar().getCustomView();
		assertNotNull(bar.findViewById(R.id.action_camera));
		assertNotNull(bar.findViewById(R.id.action_more));
		assertNotNull(bar.findViewById(R.id.action_mode));
		View gl = ((ViewGroup) main.findViewById(R.id.opengl)).getChildAt(0);
		assertTrue(gl instanceof GestureGLSurfaceView);
		// The GL view and App.displayState must be one object, which other tests tap through.
		assertSame(gl, App.displayState);
		ViewGroup timeline = main.findViewById(R.id.timeline_layout);
		assertEquals(View.VISIBLE, timeline.getVisibility());
		assertTrue(timeline.getChildAt(0) instanceof TimelineView);

		// LayoutController attached to Main, sized from the GL view, its albums loaded: on a
		// first run one album of the six tutorial pictures, copied from assets into its folder
		LayoutController lc = App.layoutController;
		assertSame(main, lc.context);
		assertTrue(gl.getWidth() > 0);
		// The controller's view size must equal the GL view's laid-out size, which is checked to
		// be above zero.
		assertEquals(gl.getWidth(), lc.getViewWidth());
		assertEquals(gl.getHeight(), lc.getViewHeight());
		assertTrue(lc.pageWidth > 0);
		assertEquals(1, lc.adapter.itemCount());
		AlbumPageLayout album = lc.adapter.getItem(0);
		assertEquals(6, lc.countOf(album));
		// Index i maps to image_tutorial_(i+1).jpg, so 0 gives image_tutorial_1.jpg and 5 gives
		// image_tutorial_6.jpg. Each file must be non-empty, sit in the album folder and have a
		// display item.
		for (int i = 0; i < 6; i++) {
			LayoutItem item = lc.getLayoutOf(album, i);
			assertTrue(item instanceof PhotoItem);
			File file = new File(item.getPath());
			assertEquals("image_tutorial_" + (i + 1) + ".jpg", file.getName());
			assertEquals(new File(album.getFolderPath()), file.getParentFile());
			assertTrue(file.length() > 0);
			assertNotNull(item.displayItem);
		}
	}
}

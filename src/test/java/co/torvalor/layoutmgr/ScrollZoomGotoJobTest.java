package co.torvalor.layoutmgr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drag, fling, pinch zoom, go to album and the timeline strip, through Main's GL view and menus. */
@RunWith(RobolectricTestRunner.class)
public class ScrollZoomGotoJobTest {
	Main main;
	View gl;
	long t;
	LayoutController lc;

	@Test
	public void scrollZoomGoToAndTimeline() throws Exception {
		main = Host.startMain().get();
		lc = App.layoutController;
		assertTrue(Host.idleUntil(() -> lc.getItemCount() > 0, 10000));
		for (int year = 2010; year < 2019; year++)
			newAlbum(year, year - 2009);                 // 2010/03/01 .. 2018/03/09, before the start album
		gl = ((ViewGroup) main.findViewById(R.id.opengl)).getChildAt(0);
		t = SystemClock.uptimeMillis();
		settle(() -> lc.scrollController.isFinished());
		int start = lc.getScrollTop();

		// drag: the content follows the finger, 300 px down
		touch(MotionEvent.ACTION_DOWN, 640, 200);
		touch(MotionEvent.ACTION_MOVE, 640, 350);
		touch(MotionEvent.ACTION_MOVE, 640, 500);
		touch(MotionEvent.ACTION_UP, 640, 500);
		assertEquals(start - 300, lc.getScrollTop());

		// fling toward the top: stops at 0 (not beyond), the first album is the current one
		t += 1000;
		touch(MotionEvent.ACTION_DOWN, 640, 100);
		touch(MotionEvent.ACTION_MOVE, 640, 300);
		touch(MotionEvent.ACTION_MOVE, 640, 500);
		touch(MotionEvent.ACTION_UP, 640, 700);
		assertTrue(settle(this::scrollDone));
		assertEquals(0, lc.getScrollTop());
		assertEquals(0, lc.getCurrentIndex());

		// more -> goto -> album 5 (2015/03/06): the view scrolls to its top, the timeline follows
		idle(600);
		main.findViewById(R.id.action_more).performClick();
		ShadowLooper.idleMainLooper();
		PopupWindow more = shadowOf(main.getApplication()).getLatestPopupWindow();
		tapView(more.getContentView().findViewById(R.id.action_goto));
		Dialog gotoDialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) gotoDialog.findViewById(R.id.goto_list);
		assertEquals(10, list.getCount());
		list.performItemClick(null, 5, 5);
		gotoDialog.findViewById(R.id.goto_btn_ok).performClick();
		assertTrue(settle(this::scrollDone));
		idle(300);
		assertEquals(lc.getItemTop(5), lc.getScrollTop());
		assertTrue(settle(() -> "6".equals(timelineSelected())));

		// timeline strip: drag it by one album (year, month and day rows) and release: the view
		// scrolls to the album of the label the strip selects
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.timelinecantainer)).getChildAt(0);
		int row = strip.getChildAt(5).getTop() - strip.getChildAt(2).getTop();
		long now = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 500, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, 40, 500 - 3 * row, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 40, 500 - 3 * row, 0));
		assertTrue(settle(this::scrollDone));
		String day = timelineSelected();
		int chosen = Integer.parseInt(day) - 1;                 // album i is dated day i + 1
		assertNotEquals(5, chosen);
		assertEquals(lc.getItemTop(chosen), lc.getScrollTop());

		// browse mode: pinch out zooms to 1.5, a fling reaches the zoomed end, pinch in zooms back
		// to 1.0 and the next release springs back within the unzoomed end
		idle(600);
		main.findViewById(R.id.action_mode).performClick();
		idle(500);
		assertTrue(lc.isSelectingState());
		pinch(100, 300);
		assertEquals(1.5f, lc.getZoomLevel(), 0);
		t += 1000;
		touch(MotionEvent.ACTION_DOWN, 640, 700);
		touch(MotionEvent.ACTION_MOVE, 640, 500);
		touch(MotionEvent.ACTION_MOVE, 640, 300);
		touch(MotionEvent.ACTION_UP, 640, 100);
		assertTrue(settle(this::scrollDone));
		pinch(300, 100);
		assertEquals(1.0f, lc.getZoomLevel(), 0);
		touch(MotionEvent.ACTION_DOWN, 640, 300);
		touch(MotionEvent.ACTION_UP, 640, 300);
		assertTrue(settle(this::scrollDone));
		assertEquals(lc.computeContentHeight() - lc.getTopPadding() - lc.getViewHeight(), lc.getScrollTop());

		// two fingers that barely spread leave the view where it is
		int top = lc.getScrollTop();
		pinch(200, 220);
		assertTrue(settle(this::scrollDone));
		assertEquals(top, lc.getScrollTop());
	}

	boolean scrollDone() {
		return lc.scrollController.isFinished() && !lc.scrollController.flinging;
	}

	void newAlbum(int year, int day) {
		idle(600);                                       // Main drops a second tap within 500 ms
		main.findViewById(R.id.action_header).performClick();
		ShadowLooper.idleMainLooper();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.getDatePicker().updateDate(year, 2, day);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	void touch(int action, float x, float y) {
		t += 20;
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	void tapView(View v) {
		long now = SystemClock.uptimeMillis();
		float x = v.getLeft() + v.getWidth() / 2, y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	void pinch(float fromGap, float toGap) {
		float cx = 640, cy = 400;
		t += 1000;
		gl.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx - fromGap / 2, cy));
		gl.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - fromGap / 2, cy, cx + fromGap / 2, cy));
		gl.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - fromGap / 2, cy, cx + fromGap / 2, cy));
		gl.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - toGap / 2, cy, cx + toGap / 2, cy));
		gl.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - toGap / 2, cy, cx + toGap / 2, cy));
		gl.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx - toGap / 2, cy));
		idle(100);
	}

	MotionEvent event(int action, float... xy) {
		t += 20;
		return Host.pointers(t, action, xy);
	}

	String timelineSelected() {
		ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.timelinecantainer)).getChildAt(0);
		for (int i = 0; i + 1 < bar.getChildCount(); i++)
			if (bar.getChildAt(i).isSelected() && bar.getChildAt(i + 1) instanceof TextView)
				return ((TextView) bar.getChildAt(i + 1)).getText().toString();
		return null;
	}

	void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Advances the clock while the app's ScrollThread moves the view, until the condition holds. */
	boolean settle(BooleanSupplier condition) throws InterruptedException {
		return Host.idleUntil(() -> { idle(50); return condition.getAsBoolean(); }, 10000);
	}
}

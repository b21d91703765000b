package co.torvalor.layoutmgr;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;
import co.torvalor.header.HeaderView;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** action_header's date picker makes a new event album in date order; a tap on its header edits the title. */
@RunWith(RobolectricTestRunner.class)
public class HeaderDateJobTest {

	@Test
	public void headerDateMakesAlbumAndTitleIsEdited() throws Exception {
		Main main = Host.startMain().get();
		LayoutController lc = App.layoutController;
		assertTrue(Host.idleUntil(() -> lc.getItemCount() == 1, 10000));
		String startAlbum = lc.getAlbum(0).getAlbumName();

		// a future date is refused with a toast, no album is made
		pickHeaderDate(main, 2099, 0, 1);
		assertEquals("2099/01/01 " + main.getString(R.string.future_date), ShadowToast.getTextOfLatestToast());
		assertEquals(1, lc.getItemCount());

		// a past date makes an event album at that date, before the (newer) start album
		pickHeaderDate(main, 2020, 5, 15);
		assertEquals(2, lc.getItemCount());
		AlbumPageLayout event = lc.getAlbum(0);
		assertEquals("2020/06/15", new SimpleDateFormat("yyyy/MM/dd").format(event.getDate()));
		assertEquals(startAlbum, lc.getAlbum(1).getAlbumName());

		// edit mode: a tap on the header's title zone opens the title editor over the header
		assertTrue(lc.isEditingState());
		HeaderItem header = event.header;
		View gl = ((ViewGroup) main.findViewById(R.id.opengl)).getChildAt(0);
		float x = (header.left + header.right) / 2, y = (header.top + header.bottom) / 2 + event.getTopOffset() - lc.getScrollTop();
		long t = SystemClock.uptimeMillis();
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		HeaderView editor = (HeaderView) main.getWindow().getDecorView().findViewWithTag(header.imageId);
		assertNotNull(editor);
		((EditText) editor.findViewById(R.id.header_title)).setText("Trip");

		// a tap elsewhere ends the edit: the title is on the header card
		gl.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, 600, 700, 0));
		gl.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 550, MotionEvent.ACTION_UP, 600, 700, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals("Trip", header.getTitle());
		assertEquals("2020/06/15 - Trip", header.getDisplayTitle());
		assertEquals("Trip", event.getTitle());
		assertNull(main.getWindow().getDecorView().findViewWithTag(header.imageId));
	}

	static void pickHeaderDate(Main main, int year, int month, int day) {
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);   // Main drops a second tap within 500 ms
		main.findViewById(R.id.action_header).performClick();
		ShadowLooper.idleMainLooper();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		picker.getDatePicker().updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}

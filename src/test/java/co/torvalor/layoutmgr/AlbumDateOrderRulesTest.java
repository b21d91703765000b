package co.torvalor.layoutmgr;

import static org.junit.Assert.*;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the header's date picker and go to rest on: albums are kept in date order, and today is not "future" for the picker. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDateOrderRulesTest {

	private static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Test
	public void albumsStayInDateOrder() throws Exception {
		Main main = Host.startMain().get();
		LayoutController lc = App.layoutController;
		assertTrue(Host.idleUntil(() -> lc.getItemCount() == 1, 10000));
		String start = F.format(lc.getAlbum(0).getDate());

		// earlier, earliest, between two, same day a little earlier and later: each lands by its time
		lc.adapter.addAlbumItem(F.parse("2015-03-06 10:00:00"), "");
		lc.adapter.addAlbumItem(F.parse("2012-01-01 00:00:00"), "");
		lc.adapter.addAlbumItem(F.parse("2013-07-04 12:00:00"), "");
		lc.adapter.addAlbumItem(F.parse("2015-03-06 09:59:59"), "");
		lc.adapter.addAlbumItem(F.parse("2015-03-06 10:00:01"), "");
		assertEquals(List.of("2012-01-01 00:00:00", "2013-07-04 12:00:00", "2015-03-06 09:59:59",
				"2015-03-06 10:00:00", "2015-03-06 10:00:01", start), dates(lc));

		// the picker: today is not "future" (the current time is taken), so it is accepted and goes
		// last; an album made in the start album's second would take its name
		Host.idleUntil(() -> !F.format(new Date()).equals(start), 2000);
		Calendar today = Calendar.getInstance();
		HeaderDateJobTest.pickHeaderDate(main, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		assertEquals(7, lc.getItemCount());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				new SimpleDateFormat("yyyy-MM-dd").format(lc.getAlbum(6).getDate()));
		assertFalse(lc.getAlbum(6).getDate().before(lc.getAlbum(5).getDate()));
	}

	private static List<String> dates(LayoutController lc) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < lc.getItemCount(); i++)
			list.add(F.format(lc.getAlbum(i).getDate()));
		return list;
	}
}

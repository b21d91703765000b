package co.torvalor.layoutmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J19: a photo taken at a known place: the GPS icon opens a geo: intent. */
@RunWith(RobolectricTestRunner.class)
public class MapPlaceTest {

    @Test
    public void gpsIconOpensTheMapAtThePhotosPlace() throws Exception {
        // Device state: the media store knows where the tutorial's first photo was taken.
        Robolectric.setupContentProvider(GeoMediaStore.class, MediaStore.AUTHORITY);

        Main main = Host.startMain().get();
        AlbumPageLayout page = App.layoutController.getAlbum(0);
        PhotoItem photo = (PhotoItem) page.getLayout(0);
        int[] r = photo.getRect(page, App.layoutController.getScrollTop());
        // The GPS icon sits in the photo's bottom-left corner.
        tap(App.displayState, r[0] + photo.getInset() + 4, r[3] - photo.getInset() - 4);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertNotNull("the GPS icon opens a map", map);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:38.7223,-9.1393?q=38.7223,-9.1393(Photo location)&z=13", map.getData().toString());

        // The tap also turns the map label on and asks BackgroundService for the place name. The host's
        // ShadowGeocoder keeps addresses per instance and has no static setter, while the app makes a new
        // Geocoder per lookup: the lookup finds nothing and the label shows the failure message.
        String failed = main.getString(com.galdador.android.lifeimage.R.string.lookup_failed);
        assertTrue("the place name lookup ends in its failure message", Host.idleUntil(() -> failed.equals(label(photo)), 5000));
        assertNull("no place name is kept", photo.getThumbnailPath());
    }

    /** The text of the photo's map label, as its text layer will draw it. */
    static String label(PhotoItem photo) {
        try {
            java.lang.reflect.Field loader = co.torvalor.display.Applique.class.getDeclaredField("loader");
            loader.setAccessible(true);
            Object source = loader.get(photo.textApplique);
            java.lang.reflect.Field text = TextBitmapSource.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(source);
        } catch (Exception e) {
            return null;
        }
    }

    /** A media store whose rows carry the photos' GPS position. */
    public static class GeoMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.DATE_MODIFIED});
            if (a != null && a.length == 1 && a[0] != null && a[0].endsWith("image_tutorial_1.jpg")) c.addRow(new Object[] {a[0], "38.7223", "-9.1393", "1400000000"});
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}

package co.torvalor.layoutmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.provider.MediaStore;
import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.MediaStoreRows;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/** A photo taken at a known place: the GPS icon opens a geo: intent, and its map label gets the place's name. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapPlaceTest.DeviceGeocoder.class)
public class MapPlaceTest {

    /** The device's geocoder: it knows Lisbon. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address lisbon = new Address(Locale.US);
            lisbon.setLocality("Lisbon");
            lisbon.setCountryName("Portugal");
            return Math.round(latitude) == 39 && Math.round(longitude) == -9 ? List.of(lisbon) : Collections.emptyList();
        }
    }

    @Test
    public void gpsIconOpensTheMapAndNamesThePlace() throws Exception {
        Main main = Host.startMain().get();
        AlbumPageLayout page = App.layoutController.getAlbum(0);
        PhotoItem photo = (PhotoItem) page.getLayout(0);
        // Device state: the media store knows where the tutorial's first photo was taken.
        MediaStoreRows.install();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.photoPath);
        row.put(MediaStore.Images.Media.LATITUDE, "38.7223");
        row.put(MediaStore.Images.Media.LONGITUDE, "-9.1393");
        main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        int[] r = photo.getRect(page, App.layoutController.getScrollTop());
        // The GPS icon sits in the photo's bottom-left corner.
        Host.tap(App.displayState, r[0] + photo.getInset() + 4, r[3] - photo.getInset() - 4);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertNotNull("the GPS icon opens a map", map);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:38.7223,-9.1393?q=38.7223,-9.1393(Photo location)&z=13", map.getData().toString());

        // The tap also turns the map label on and asks BackgroundService for the place name.
        assertTrue("the label shows the place name", Host.idleUntil(() -> "Lisbon, Portugal".equals(label(photo)), 5000));
        assertEquals("Lisbon, Portugal", photo.getThumbnailPath());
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
}

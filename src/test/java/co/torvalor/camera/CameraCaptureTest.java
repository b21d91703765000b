/*
 * Robolectric test, with native graphics and a custom Camera shadow, for taking a picture from the
 * add menu. It registers a back camera and a simulated GPS fix before Main starts, taps the camera
 * action, fires the preview surface callbacks by hand, presses the shutter and reports a
 * successful autofocus. The shadow answers takePicture at once with real JPEG bytes, so the saved
 * file, its EXIF position, the scan broadcast and the album's cells can be checked once the camera
 * view has closed.
 */
package co.torvalor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;
import co.torvalor.display.Album;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.PhotoItem;
import java.io.ByteArrayOutputStream;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * add → camera opens the camera view over a new placeholder cell; the shutter (autofocus, then
 * takePicture) saves a JPEG into the album folder with the GPS position in its EXIF, and the
 * picture takes the placeholder's cell.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraCaptureTest.JpegCamera.class)
public class CameraCaptureTest {

	/** The device's camera: Robolectric's, but its sensor gives a real JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The Camera this shadow is attached to, handed back to the JPEG callback as the picture's
		 * camera.
		 */
		@RealObject Camera real;

		/**
		 * The shutter and raw callbacks are never called; the JPEG callback runs synchronously
		 * inside takePicture.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A blank 80 by 60 bitmap compressed at quality 90; the NATIVE graphics mode lets
			// compress produce real JPEG bytes that ExifInterface can open later.
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), real);
		}
	}

	@Test
	public void capturedPhotoTakesThePlaceholderCell() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers camera id 0 as back-facing, giving the camera view a back camera to open.
		ShadowCamera.addCameraInfo(0, back);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled and a fix simulated before Main starts, so a position is
		// available when the picture is saved.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.5);
		here.setLongitude(-2.25);
		shadowOf(locations).simulateLocation(here);

		Main main = Host.startMain().get();
		AlbumPageLayout album = App.layoutController.getCurrentAlbum();
		// The placeholder must add exactly one cell, and the picture must take that cell rather
		// than add another.
		int before = album.getLayoutCount();
		Host.tapInAddMenu(main, R.id.action_camera);
		ShadowLooper.idleMainLooper();

		// a placeholder cell is added and the camera view opens over it
		assertEquals(before + 1, album.getLayoutCount());
		assertTrue(App.layoutController.isCameraOpen());
		CameraRecordView view = Host.find(main.getWindow().getDecorView(), CameraRecordView.class);
		assertNotNull(view);

		// the surface comes up: the back camera opens and previews
		SurfaceView surface = (SurfaceView) view.findViewWithTag("cameraSurfaceView");
		// Each holder callback the view registered is called by the test itself, created and then
		// changed with the view's current size.
		for (SurfaceHolder.Callback cb : ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
			cb.surfaceChanged(surface.getHolder(), 0, surface.getWidth(), surface.getHeight());
		}
		// The camera field of the view is read directly.
		Camera device = view.camera;
		assertTrue(shadowOf(device).isPreviewing());

		// shutter: autofocus, then the picture is saved, scanned and animated into the cell
		view.findViewWithTag("actionBtn").performClick();
		// Reporting a successful focus leads to takePicture, and the shadow's synchronous JPEG
		// callback finishes within this call, so the camera is already released on the next line.
		shadowOf(device).invokeAutoFocusCallback(true, device);
		assertTrue(shadowOf(device).isReleased());
		File jpeg = view.photoFile;
		assertEquals(new File(App.lifeImageDir + "/Albums/" + Album.sanitizeFileName(album.getAlbumName()) + "/Photo"), jpeg.getParentFile());
		// The view closes later on the main looper, so the looper is polled until it has.
		assertTrue(Host.idleUntil(() -> !App.layoutController.isCameraOpen(), 5000));
		// get(0) requires the scan request to be the first broadcast the application sent.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
		// Worked example: latitude 48.5 is 48 degrees, 30 minutes, 0 seconds, giving
		// 48/1,30/1,0/1000; the negative longitude -2.25 gives the reference W.
		assertEquals("48/1,30/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
		assertEquals(before + 1, album.getLayoutCount());
		// Index before is where the placeholder was added; it now holds a PhotoItem whose resolved
		// path is the saved JPEG.
		assertEquals(jpeg.getAbsolutePath(), ((PhotoItem) album.getLayout(before)).resolvePath(album));
		assertNull(Host.find(main.getWindow().getDecorView(), CameraRecordView.class));
	}

}

package com.galdador.android.lifeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import co.torvalor.display.Album;
import co.torvalor.gallery3d.app.Gallery;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.PhotoItem;
import co.torvalor.storage.FileUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * add → video opens the app's Gallery picker, which lists the media store's rows; the picked
 * photo comes back to Main as the picker returns it and is imported into the current album.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportPhotosTest {
	// a removable SD card at a path FileUtil probes: photos from it are copied into the album
	private static final File CARD = new File("/storage/sdcard1");
	private boolean cardMade;

	@After
	public void removeCard() {
		if (cardMade) {
			FileUtil.deleteDirectory(CARD.getParent());
		}
	}

	@Test
	public void pickedPhotoIsImportedAndCopiedIntoTheAlbum() throws Exception {
		cardMade = !CARD.getParentFile().exists();
		new File(CARD, "DCIM").mkdirs();
		File jpeg = new File(CARD, "DCIM/IMG_20240501_101010.jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MediaStoreRows.install();
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, jpeg.getAbsolutePath());
		Uri rowUri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

		Main main = Host.startMain().get();
		AlbumPageLayout album = App.layoutController.getCurrentAlbum();
		int before = album.getLayoutCount();
		Host.tapInAddMenu(main, R.id.action_video);

		// the picker lists the media store row; a tap picks it and OK returns it
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Gallery.class.getName(), pick.getComponent().getClassName());
		Gallery gallery = Robolectric.buildActivity(Gallery.class, pick).setup().get();
		ShadowLooper.idleMainLooper();
		ViewGroup root = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		GridView grid = (GridView) root.getChildAt(0);
		assertEquals(1, grid.getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		root.getChildAt(1).performClick();
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		Intent picked = shadowOf(gallery).getResultIntent();
		assertEquals(new ArrayList<>(Collections.singletonList(rowUri)), picked.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		// Main imports it under the progress dialog, then copies the file into the album's Photo folder
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ImportProgressDialog);
		File copy = new File(App.lifeImageDir + "/Albums/" + Album.sanitizeFileName(album.getAlbumName()) + "/Photo/" + jpeg.getName());
		assertTrue(Host.idleUntil(() -> !progress.isShowing() && copy.length() == jpeg.length(), 10000));
		assertEquals(before + 1, album.getLayoutCount());
		PhotoItem item = (PhotoItem) album.getLayout(before);
		assertEquals(jpeg.getAbsolutePath(), item.resolvePath(album));
	}
}

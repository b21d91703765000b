/*
 * Shares three content URIs with a running Main: a media-store row whose JPEG exists, a row whose
 * file was never written, and id 999, which no row has. The test waits until the current album has
 * grown by exactly one and a toast has appeared. It then checks that the new item resolves to the
 * real file's path and that the latest toast names the missing file.
 */
package com.galdador.android.lifeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.PhotoItem;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Another app shares two media-store rows to the running Main (ACTION_SEND_MULTIPLE): the
 * photo is added to the current album, and the row whose file is gone gives the missing-file toast;
 * a shared item that the media store no longer holds is passed over.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportSharedFilesTest {

	@Test
	public void sharedPhotoIsAddedAndMissingFileToasts() throws Exception {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dcim.mkdirs();
		File jpeg = new File(dcim, "IMG_20240502_090000.jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Only a path: no file is written here, but its row is still inserted below.
		File gone = new File(dcim, "IMG_20240502_090500.jpg");
		// The provider must be registered before the inserts below and before Main queries it.
		MediaStoreRows.install();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ArrayList<Uri> uris = new ArrayList<>();
		for (File f : Arrays.asList(jpeg, gone)) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
			uris.add(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
		}
		// MediaStoreRows numbers ids from 1, so with two rows inserted, id 999 matches nothing and
		// its query returns an empty cursor.
		uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999));

		ActivityController<Main> main = Host.startMain();
		AlbumPageLayout album = App.layoutController.getCurrentAlbum();
		// Counted after Main has started, so only the share's additions are measured.
		int before = album.getLayoutCount();
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg");
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		main.newIntent(share);

		// The count must equal exactly before + 1: neither the missing file nor id 999 may add an
		// item.
		assertTrue(Host.idleUntil(() -> album.getLayoutCount() == before + 1 && ShadowToast.shownToastCount() > 0, 10000));
		assertEquals(jpeg.getAbsolutePath(), ((PhotoItem) album.getLayout(before)).resolvePath(album));
		// The expected toast is the missing file's absolute path, a space, then the
		// file_does_not_exist string.
		assertEquals(gone.getAbsolutePath() + " " + RuntimeEnvironment.getApplication().getString(R.string.file_does_not_exist),
				ShadowToast.getTextOfLatestToast());
	}
}

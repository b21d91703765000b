package com.galdador.android.lifeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.LayoutController;
import co.torvalor.layoutmgr.PhotoItem;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J3: another app shares photos with an ACTION_SEND_MULTIPLE intent that launches Main: the photos
 * go into a new last album, after the tutorial album; a file whose extension is not a picture's
 * (".Jpg": mixed case) is left out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchShareTest {

	@Test
	public void launchShareAddsPhotosToNewLastAlbum() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dcim.mkdirs();
		MediaStoreRows.install();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ArrayList<Uri> uris = new ArrayList<>();
		String[] names = {"IMG_1.jpg", "IMG_2.png", "IMG_3.Jpg"};
		for (String name : names) {
			File f = new File(dcim, name);
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			ContentValues row = new ContentValues();
			row.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
			uris.add(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
		}
		Intent share = new Intent(RuntimeEnvironment.getApplication(), Main.class)
				.setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/*");
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		Robolectric.buildActivity(Main.class, share).setup();
		LayoutController layout = App.layoutController;
		assertTrue(Host.idleUntil(() -> layout.getItemCount() == 2, 10000));

		AlbumPageLayout last = layout.getAlbum(1);
		assertEquals(2, last.getLayoutCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(new File(dcim, names[i]).getAbsolutePath(), ((PhotoItem) last.getLayout(i)).resolvePath(last));
		}
	}
}

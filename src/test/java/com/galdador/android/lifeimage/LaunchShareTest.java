package com.galdador.android.lifeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.LayoutController;
import co.torvalor.layoutmgr.PhotoItem;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Another app shares photos with an ACTION_SEND_MULTIPLE intent that launches Main on its first
 * run: the photos go into a new last album of their own, beside the intact tutorial album; a file
 * whose extension is not a picture's (".Jpg": mixed case) is left out. Videos can be shared too.
 * The album controller runs on the host's clock, which stands still while the app starts, so both
 * albums are made in one second.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "co.torvalor.layoutmgr")
public class LaunchShareTest {

	@Test
	public void launchShareAddsPhotosToNewLastAlbum() throws Exception {
		String[] names = {"IMG_1.jpg", "IMG_2.png", "IMG_3.Jpg"};
		ActivityController<Main> main = Host.launchShare(names);
		LayoutController layout = App.layoutController;
		assertTrue(Host.idleUntil(() -> layout.getItemCount() == 2, 10000));

		AlbumPageLayout tutorial = layout.getAlbum(0);
		AlbumPageLayout last = layout.getAlbum(1);
		assertEquals(6, tutorial.getLayoutCount());
		assertEquals(2, last.getLayoutCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + names[i]).getAbsolutePath(),
					((PhotoItem) last.getLayout(i)).resolvePath(last));
		}
		// leaving the app saves each album's drawn page in its own folder
		main.pause().stop();
		String tutorialPage = savedPage(tutorial);
		String sharedPage = savedPage(last);
		assertTrue(tutorialPage.contains("'Photo/image_tutorial_6.jpg'"));
		assertFalse(tutorialPage.contains("IMG_"));
		assertTrue(sharedPage.contains("IMG_1.jpg'") && sharedPage.contains("IMG_2.png'"));
		assertFalse(sharedPage.contains("image_tutorial"));

		// another app can offer Main a video as well
		Intent video = new Intent(Intent.ACTION_SEND).setType("video/mp4");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		assertEquals(Main.class.getName(), pm.resolveActivity(video, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	}

	private static String savedPage(AlbumPageLayout album) throws Exception {
		return new String(Files.readAllBytes(new File(App.lifeImageDir + "/Albums/" + album.getAlbumName() + "/Album.htm").toPath()), "UTF-8");
	}
}

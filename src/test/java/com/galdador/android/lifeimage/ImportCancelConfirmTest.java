package com.galdador.android.lifeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import co.torvalor.display.Album;
import co.torvalor.layoutmgr.AlbumPageLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * An import is left and resumed while its progress shows; cancel asks first, and once
 * confirmed its photos leave the album and stay gone at the next start. A cancel confirmed before
 * the import's worker starts imports nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportCancelConfirmTest {

	@Test
	public void confirmedCancelRemovesTheImportedPhotosForGood() throws Exception {
		ArrayList<Uri> uris = Host.cameraPhotos("IMG_20240501_090000.jpg", "IMG_20240502_090000.jpg", "IMG_20240503_090000.jpg");
		ActivityController<Main> main = Host.startMain();
		AlbumPageLayout album = App.layoutController.getCurrentAlbum();
		int before = album.getLayoutCount();
		main.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
		ImportProgressDialog progress = (ImportProgressDialog) ShadowDialog.getLatestDialog();

		// the photos come in on the import's worker; its end waits on the main thread, so the progress still shows
		for (int n = 0; n < 500 && album.getLayoutCount() < before + 3; n++) {
			Thread.sleep(20);
		}
		assertEquals(before + 3, album.getLayoutCount());

		// leaving saves the album with them; back in the app, cancel asks and confirm removes them
		main.pause().stop();
		File saved = new File(App.lifeImageDir + "/Albums/" + Album.sanitizeFileName(album.getAlbumName()) + "/Album.htm");
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("IMG_20240503_090000.jpg"));
		main.restart().start().resume();
		assertTrue(progress.isShowing());
		progress.findViewById(R.id.import_btn_cancel).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.get().getString(R.string.import_cancel), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(progress.isShowing());
		assertEquals(before, album.getLayoutCount());

		// the next start loads the saved album without them
		main = Host.restart(main);
		album = App.layoutController.getCurrentAlbum();
		assertEquals(before, album.getLayoutCount());

		// a cancel confirmed before the import's worker starts imports nothing
		ArrayList<Runnable> waiting = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		main.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
		ShadowDialog.getLatestDialog().findViewById(R.id.import_btn_cancel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Runnable[] queued = waiting.toArray(new Runnable[0]);
		Thread worker = new Thread(() -> { for (Runnable task : queued) task.run(); });
		worker.start();
		assertTrue(Host.idleUntil(() -> !worker.isAlive(), 10000));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(before, album.getLayoutCount());
	}
}

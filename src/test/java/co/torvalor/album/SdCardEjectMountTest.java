/*
 * Robolectric test that plays an SD card by creating one of FileUtil's probed mount paths, then
 * sends mount and eject broadcasts through Main and checks App.ready, the hint label held by
 * DataCache, the eject toast and a queued FileCopyTask. Receivers run only when the main looper is
 * idled, either directly or through Host.idleUntil polling. The order of steps matters: the card
 * folder exists before the first mount, the photo is deleted before the copy is queued so the copy
 * cannot finish while the card is away, and it is written again before the remount.
 */
package co.torvalor.album;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import co.torvalor.storage.FileUtil;
import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.FileCopyTask;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** App.ready and the hint bars follow the card's eject and mount broadcasts; a queued copy retries until the card is back. */
@RunWith(RobolectricTestRunner.class)
public class SdCardEjectMountTest {

    /**
     * Set only once a probed path has been created, so cleanup deletes nothing if the test stops
     * earlier.
     */
    private File card;

    @After
    public void removeCard() {
        if (card != null) FileUtil.deleteDirectory(card.getPath());
    }

    @Test
    public void ejectAndMountDriveReadyHintsAndCopyRetry() throws Exception {
        Main main = Host.startMain().get();
        // Precondition: no probed path exists yet, so the app starts without a ready card.
        assertFalse("a probed SD card path already exists on this machine", App.ready);

        // The card is inserted.
        for (String path : new String[] {"/mnt/external_sd", "/storage/sdcard1", "/mnt/sdcard/external_sd", "/mnt/sdcard/external_sdcard"}) {
            // mkdirs is true only when the folder was newly created, so a path that already
            // existed on the machine is never taken over and later deleted.
            if (new File(path).mkdirs()) { card = new File(path); break; }
        }
        assertNotNull("none of FileUtil's SD card paths can be created on this machine", card);
        File photo = new File(card, "DCIM/a.jpg");
        photo.getParentFile().mkdirs();
        // The content is irrelevant; only its length is compared with the copy at the end.
        byte[] bytes = new byte[30000];
        Files.write(photo.toPath(), bytes);
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        // Runs the queued mount broadcast on the main looper before App.ready is read.
        ShadowLooper.idleMainLooper();
        assertTrue(App.ready);
        DataCache cache = App.dataCache;
        String album = App.layoutController.getAlbum(0).getAlbumName();
        File copy = new File(App.lifeImageDir + "/Albums/" + album + "/Photo/a.jpg");

        // The card is pulled while a photo from it is queued for copying into the album.
        assertTrue(photo.delete());
        // The source was just deleted, so the copy cannot complete and stays queued, keeping the
        // copying hint on screen.
        FileCopyTask.enqueue(photo.getPath(), copy.getPath());
        assertTrue(Host.idleUntil(() -> hint(cache, R.string.copying_files_from_sdcard), 5000));

        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(card)));
        assertTrue(Host.idleUntil(() -> hint(cache, R.string.no_sd), 5000));
        assertFalse(App.ready);
        assertEquals(main.getString(R.string.sdcard_eject), ShadowToast.getTextOfLatestToast());
        // The source was absent the whole time, so no copy was written.
        assertFalse(copy.exists());

        // The card comes back: the copy is retried and the copying hint goes once the queue is empty.
        Files.write(photo.toPath(), bytes);
        // The photo is back before this broadcast, so the retried copy can find it.
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        assertTrue(Host.idleUntil(() -> hint(cache, R.string.copying_files_from_sdcard), 5000));
        assertTrue(App.ready);
        assertTrue(Host.idleUntil(() -> copy.length() == bytes.length, 10000));
        // Each poll also runs main-looper messages due within the next 500 ms, so delayed work
        // such as hiding the hint gets to run.
        assertTrue(Host.idleUntil(() -> { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return cache.hintLabel.getVisibility() != View.VISIBLE; }, 10000));
    }

    /**
     * True only when the label exists, is visible and shows exactly the given string resource; a
     * null label counts as no hint.
     */
    private static boolean hint(DataCache cache, int text) {
        return cache.hintLabel != null && cache.hintLabel.getVisibility() == View.VISIBLE
                && cache.hintLabel.getText().toString().equals(App.instance.getString(text));
    }
}

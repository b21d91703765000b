/*
 * Builds a video on the emulated device (a file, Robolectric metadata and a decodable frame, plus
 * a media store row) and shares it to the running Main with an ACTION_SEND intent. The test then
 * taps the new item's centre and expects an in-place VideoPreview that pauses GL rendering while
 * it plays. Firing the player's completion listener must remove the preview and resume rendering.
 * installVideo must run before Main starts, because it sets the browse-mode preference. shareVideo
 * then waits until both the item count and the scroll position settle, because the tap uses the
 * scroll offset.
 */
package co.torvalor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import co.torvalor.display.MyGLRenderer;
import co.torvalor.layoutmgr.AlbumPageLayout;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.MediaStoreRows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

/** A shared video lands in the album; tapping its play square plays it in place (VideoPreview). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackJobTest {

    /** Device state: a video in the camera folder with its media store row and a decodable frame; browse mode. */
    static Uri installVideo() throws Exception {
        // 1024 bytes are written only so the file exists on disk; its content is never decoded.
        String path = videoPath();
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[1024]);
        }
        // The retriever shadow reports a 64×48 clip of 2000 ms and returns a frame at 1000000 µs,
        // which is the 1 s mark.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        MediaStoreRows.install();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, path);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("mode", "1").commit();
        // The returned content Uri is what shareVideo sends as EXTRA_STREAM.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Shares the video to the running Main: it joins the album, which scrolls to it on the app's scroll thread. */
    static void shareVideo(ActivityController<Main> main, AlbumPageLayout album, Uri uri) throws InterruptedException {
        // Shares are expected to append one item, so the wait succeeds only when the count is
        // exactly one more.
        int before = album.getLayoutCount();
        // newIntent delivers the share to the already running Main instead of starting a new one.
        main.newIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri));
        assertTrue(Host.idleUntil(() -> album.getLayoutCount() == before + 1, 10000));
        // the scroll thread runs on the wall clock: let it settle
        int[] last = {-1, 0};
        assertTrue(Host.idleUntil(() -> {
            int now = App.layoutController.getScrollTop();
            // Any change resets the count. The wait ends after ten identical readings in a row,
            // for example 500, 520, then 520 eleven times.
            last[1] = now == last[0] ? last[1] + 1 : 0;
            last[0] = now;
            return last[1] >= 10;
        }, 10000));
    }

    /**
     * installVideo and the tests' path checks both use this one absolute path under external
     * storage.
     */
    static String videoPath() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_20240503_120000.mp4").getAbsolutePath();
    }

    @Test
    public void playSquareTapPlaysTheVideoInPlace() throws Exception {
        Uri uri = installVideo();

        // The controller is kept, not just the activity, because shareVideo needs it to deliver
        // newIntent.
        ActivityController<Main> main = Host.startMain();
        AlbumPageLayout album = App.layoutController.getCurrentAlbum();
        int before = album.getLayoutCount();
        shareVideo(main, album, uri);
        // The shared video is the item at the old count, the first index past the items that were
        // there before.
        float[] r = album.getLayout(before).getRect();
        float y = (r[1] + r[3]) / 2 + album.getTopOffset() - App.layoutController.getScrollTop();
        Host.tap((View) App.displayState, (r[0] + r[2]) / 2, y);
        // Rendering is paused at once by the tap itself, before any looper time passes.
        assertTrue(MyGLRenderer.paused);

        // Advances the main looper 1 s so that the preview's posted setup runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        VideoPreview preview = Host.find(main.get().getWindow().getDecorView(), VideoPreview.class);
        assertNotNull(preview);
        ShadowVideoView player = shadowOf(preview.videoView);
        assertEquals(videoPath(), player.getVideoPath());
        // The shadow player has the video's path and is in the started state, and the preview's
        // VideoView is visible.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, preview.videoView.getVisibility());

        // the video ends: the preview goes and rendering resumes
        player.getOnCompletionListener().onCompletion(null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(!MyGLRenderer.paused);
        // After completion no VideoPreview is left anywhere in the decor view tree.
        assertEquals(null, Host.find(main.get().getWindow().getDecorView(), VideoPreview.class));
    }

}

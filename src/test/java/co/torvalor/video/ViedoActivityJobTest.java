package co.torvalor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.slide.SlideActivity;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Host;
import com.galdador.android.lifeimage.Main;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/** A video in the slideshow opens ViedoActivity, which plays it and keeps its position over pause/resume. */
@RunWith(RobolectricTestRunner.class)
public class ViedoActivityJobTest {

    @Test
    public void slideshowVideoTapPlaysItInViedoActivity() throws Exception {
        Uri uri = VideoPlaybackJobTest.installVideo();
        String path = VideoPlaybackJobTest.videoPath();

        ActivityController<Main> main = Host.startMain();
        AlbumPageLayout album = App.layoutController.getCurrentAlbum();
        int before = album.getLayoutCount();
        VideoPlaybackJobTest.shareVideo(main, album, uri);

        // browse mode: a tap on the video near its corner, outside the play square, opens the slideshow
        float[] r = album.getLayout(before).getRect();
        Host.tap((View) App.displayState, r[0] + 4, r[1] + 4 + album.getTopOffset() - App.layoutController.getScrollTop());
        ShadowActivity.IntentForResult slideIntent = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(SlideActivity.class.getName(), slideIntent.intent.getComponent().getClassName());
        ArrayList<CharSequence> paths = slideIntent.intent.getCharSequenceArrayListExtra("paths");
        assertEquals(path, paths.get(before).toString());

        // the slideshow opens on the video: a tap on it in the gallery starts ViedoActivity with its path
        SlideActivity slide = Robolectric.buildActivity(SlideActivity.class, slideIntent.intent).setup().get();
        View gallery = slide.findViewById(com.galdador.android.lifeimage.R.id.slideshow_SlideGallery);
        Host.tap(gallery, gallery.getWidth() / 2f, gallery.getHeight() / 2f);
        Intent started = shadowOf(slide).getNextStartedActivity();
        assertEquals(ViedoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(path, started.getCharSequenceExtra("videopath").toString());

        // the player plays that path from the start once shown
        ActivityController<ViedoActivity> player = Robolectric.buildActivity(ViedoActivity.class, started).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ShadowVideoView video = shadowOf(player.get().videoView);
        assertEquals(path, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(0, player.get().videoView.getCurrentPosition());
        assertTrue(App.inForeground);

        // played to 1.2 s, then left: paused there; shown again: resumes from 1.2 s
        player.get().videoView.seekTo(1200);
        player.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertFalse(App.inForeground);
        player.get().videoView.seekTo(0);
        player.resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(1200, player.get().videoView.getCurrentPosition());
        assertTrue(App.inForeground);
    }
}

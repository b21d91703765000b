/*
 * Starts the preview's video after the view is attached. If the file exists, it loads the file,
 * seeks to the requested position, shows all three child views, starts playback and schedules the
 * overlay fade. Otherwise it shows a toast and reports completion at once through the callback, if
 * one was given.
 */
package co.torvalor.video;

import android.view.View;
import android.widget.Toast;

import com.galdador.android.lifeimage.R;

import java.io.File;

class PlaybackStarter implements Runnable {
    final VideoPreview preview;
    PlaybackStarter(VideoPreview preview) {
        this.preview = preview;
    }
    
    public void run() {
        File videoFile = new File(preview.videoPath);
        if (videoFile.exists()) {
            preview.videoView.setVideoPath(preview.videoPath);
            preview.videoView.requestFocus();
            preview.videoView.setOnCompletionListener(new PlaybackCompletionListener(this));
            preview.videoView.seekTo(preview.seekPosition);
            preview.thumbnail.setVisibility(View.VISIBLE);
            preview.overlayView.setVisibility(View.VISIBLE);
            preview.videoView.setVisibility(View.VISIBLE);
            preview.videoView.start();
            // The overlay stays over the started video for 200 ms before it begins to fade.
            preview.handler.postDelayed(new FadeOutRunner(this), 200L);
        } else {
            Toast.makeText(preview.context, R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
            /* call for finish */
            if (preview.callback != null) preview.callback.onPreviewFinished();
        }
    }
}

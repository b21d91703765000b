/*
 * When preview playback completes, posts a runner to the preview's handler that reports the end
 * through the preview's callback.
 */
package co.torvalor.video;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlaybackStarter starter;
    PlaybackCompletionListener(PlaybackStarter playbackStarter) {
        this.starter = playbackStarter;
    }
    
    public void onCompletion(MediaPlayer player) {
        starter.preview.handler.postAtTime(
                new PreviewFinishRunner(this),
                38L);
    }
}

/*
 * When the activity's video finishes playing, schedules the activity to close one second later on
 * its handler.
 */
package co.torvalor.video;

import android.media.MediaPlayer;

class ActivityCompletionListener implements MediaPlayer.OnCompletionListener {
    final ViedoActivity activity;
    ActivityCompletionListener(ViedoActivity activity) {
        this.activity = activity;
    }

    public void onCompletion(MediaPlayer player) {
        activity.handler.postDelayed(
                new ActivityFinishRunner(this),
                1000L);

    }
}

/*
 * Seeks the activity's video back to its saved position and resumes playback; onResume posts it.
 */
package co.torvalor.video;

class ResumeSeekRunner implements Runnable {

    final ViedoActivity activity;
    ResumeSeekRunner(ViedoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.videoView.seekTo(activity.savedPosition);
        activity.videoView.start();
    }
}

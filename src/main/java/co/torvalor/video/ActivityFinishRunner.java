/*
 * Closes the activity reached through the completion listener, which posts this runner after
 * playback ends.
 */
package co.torvalor.video;

class ActivityFinishRunner implements Runnable {
    final ActivityCompletionListener completion;
    ActivityFinishRunner(ActivityCompletionListener completionHandler2) {
        this.completion = completionHandler2;
    }

    public void run() {
        completion.activity.finish();
    }
}

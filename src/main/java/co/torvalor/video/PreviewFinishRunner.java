/*
 * Reports the end of preview playback to the preview's callback, and does nothing when no callback
 * was given.
 */
package co.torvalor.video;

class PreviewFinishRunner implements Runnable {
    final PlaybackCompletionListener completion;
    PreviewFinishRunner(PlaybackCompletionListener completionHandler) {
        this.completion = completionHandler;
    }

    public void run() {
        if (completion.starter.preview.callback != null) completion.starter.preview.callback.onPreviewFinished();
    }
}

/*
 * Notified when a preview's playback ends or its file is missing.
 */
package co.torvalor.video;

public interface PreviewCallback {
    public void onPreviewFinished();
}

/*
 * Ends the owning video's playback when its preview finishes, by calling stopPlayback().
 */
package co.torvalor.layoutmgr;

import co.torvalor.video.PreviewCallback;

class VideoStopListener implements PreviewCallback {
    final VideoItem owner;

    VideoStopListener(VideoItem videoItem) {
        this.owner = videoItem;
    }

    @Override
    public void onPreviewFinished() {
        this.owner.stopPlayback();
    }
}

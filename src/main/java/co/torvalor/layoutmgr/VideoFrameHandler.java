/*
 * Shows the renderer's cached bitmap as the scroll view's background whenever a message arrives.
 * VideoItem installs it as the renderer's handler when playback starts.
 */
package co.torvalor.layoutmgr;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.galdador.android.lifeimage.App;

class VideoFrameHandler extends Handler {
    final VideoItem owner;

    VideoFrameHandler(VideoItem videoItem) {
        this.owner = videoItem;
    }

    @Override
    public void handleMessage(Message message) {
        // Nothing changes while the cached bitmap is null, for example after
        // VideoItem.clearBackground() has recycled it.
        if (App.glRenderer.cachedBitmap != null) {
            App.layoutController.scrollView.setBackgroundDrawable(new BitmapDrawable(App.glRenderer.cachedBitmap));
            App.layoutController.scrollView.invalidate();
        }
    }
}

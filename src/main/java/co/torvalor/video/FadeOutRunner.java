/*
 * Fades the preview's overlay from opaque to transparent over 500 ms. The attached listener then
 * hides the overlay, since the animation alone does not keep it transparent.
 */
package co.torvalor.video;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeOutRunner implements Runnable {
    final PlaybackStarter starter;
    FadeOutRunner(PlaybackStarter playbackStarter) {
        this.starter = playbackStarter;
    }

    public void run() {
        Animation animate = new AlphaAnimation(1.0f, 0.0f);
        animate.setDuration(500L);
        animate.setAnimationListener(new FadeOutListener(this));
        starter.preview.overlayView.setAnimation(animate);
        starter.preview.overlayView.startAnimation(animate);
    }
}

/*
 * Hides the preview's overlay once its fade-out animation ends, so the faded view stays hidden
 * instead of reappearing at full opacity.
 */
package co.torvalor.video;

import android.view.View;
import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {
    final FadeOutRunner fadeOut;
    FadeOutListener(FadeOutRunner fadeOutRunner) {
        this.fadeOut = fadeOutRunner;
    }
    
    public void onAnimationEnd(Animation animation) {
        fadeOut.starter.preview.overlayView.setVisibility(View.INVISIBLE);
    }

    public void onAnimationRepeat(Animation animation) {}
    public void onAnimationStart(Animation animation) {}
}

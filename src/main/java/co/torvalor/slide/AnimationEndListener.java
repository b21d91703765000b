/*
 * Keeps the slideshow going: when the incoming-slide animation ends, it posts an empty message to
 * the activity's handler 500 ms later, and that handler moves on to the next slide.
 */
package co.torvalor.slide;

import android.os.Message;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {

  final SlideActivity activity;

  AnimationEndListener (SlideActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd (Animation animation) {
    this.activity.handler.sendMessageDelayed(new Message(), 500);
  }

  @Override
  public void onAnimationRepeat (Animation animation) {
  }

  @Override
  public void onAnimationStart (Animation animation) {
  }
}

/*
 * A touch on either slideshow image ends the slideshow. In immediate mode the activity finishes.
 * Otherwise the gallery and action bar come back, and both image views are hidden, their
 * animations cleared and their images emptied.
 */
package co.torvalor.slide;

import android.view.MotionEvent;
import android.view.View;

class SlideTouchListener implements View.OnTouchListener {

  final SlideActivity activity;

  SlideTouchListener (SlideActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch (View v, MotionEvent event) {
    if (activity.showImmediately) {
      activity.finish();
    } else {
      activity.slideLayout.setVisibility(View.VISIBLE);
      activity.frontImage.setVisibility(View.INVISIBLE);
      activity.backImage.setVisibility(View.INVISIBLE);
      activity.frontImage.clearAnimation();
      activity.backImage.clearAnimation();
      activity.frontImage.setImageBitmap(null);
      activity.backImage.setImageBitmap(null);
      activity.actionBar.setVisibility(View.VISIBLE);
    }
    // Returns false, so the touch is not consumed.
    return false;
  }
}

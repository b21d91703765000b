/*
 * Advances the automatic slideshow each time a message arrives. It flips which image view gets the
 * next slide and moves index forward, wrapping to 0 after the last path.
 */
package co.torvalor.slide;

import android.os.Handler;
import android.os.Message;

class SlideHandler extends Handler {

  final SlideActivity activity;

  SlideHandler (SlideActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage (Message msg) {
    this.activity.forward = !this.activity.forward;
    this.activity.index++;
    if (this.activity.index == this.activity.paths.size()) {
      this.activity.index = 0;
    }
    // Handles an empty list: once clearAll has emptied the shared paths, an index of 3 becomes 4,
    // is not 0, and fails this check, so nothing is shown.
    if (this.activity.index < this.activity.paths.size()) {
      this.activity.showSlide(this.activity.forward);
    }
    super.handleMessage(msg);
  }
}

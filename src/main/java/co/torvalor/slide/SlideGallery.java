package co.torvalor.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery in which a fling moves exactly one item, whatever its velocity.
 */
public class SlideGallery extends Gallery {

  public SlideGallery (Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
    return e2.getX() > e1.getX();
  }

  /**
   * Turns a fling into a single D-pad step: a rightward fling is sent as
   * DPAD_LEFT, a leftward fling as DPAD_RIGHT.
   */
  @Override
  public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    int code = isFlingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
    onKeyDown(code, null);
    return true;
  }
}

/*
 * Dismisses its popup when a touch lands outside the window and consumes that event; all other
 * touches pass through unhandled.
 */
package co.torvalor.popup;

import android.view.MotionEvent;
import android.view.View;

class TouchDismissListener implements View.OnTouchListener {
   final AnchoredPopup popup;

   TouchDismissListener(AnchoredPopup popup) {
      this.popup = popup;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
         popup.popupWindow.dismiss();
         return true;
      }
      return false;
   }
}

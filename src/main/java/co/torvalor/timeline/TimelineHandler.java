/*
 * Plays back the timed scroll steps that TimelineView queues for its expand and collapse
 * animations. Each message scrolls the view horizontally to arg2 and records the collapsed state;
 * the final step also shows or hides the center index.
 */
package co.torvalor.timeline;

import android.os.Handler;
import android.os.Message;

import com.galdador.android.lifeimage.App;

class TimelineHandler extends Handler {

   final TimelineView view;


   TimelineHandler(TimelineView paramTimelineView) {
      this.view = paramTimelineView;
   }

   // what 0 is an expand step, otherwise a collapse step; arg1 == 1 marks the last step.
   @Override
   public void handleMessage(Message msg) {
      if(msg.what == 0) {
         this.view.scrollTo(msg.arg2, 0);
         this.view.collapsed = false;
         if(msg.arg1 == 1) {
            // 0 is View.VISIBLE.
            this.view.centerIndex.setVisibility(0);
         }
      } else {
         this.view.scrollTo(msg.arg2, 0);
         this.view.collapsed = true;
         if(msg.arg1 == 1) {
            // 4 is View.INVISIBLE; once collapse ends, the layout controller refreshes its
            // selection and is released.
            this.view.centerIndex.setVisibility(4);
            App.layoutController.refreshSelection(true, true);
            App.layoutController.onReleased();
         }
      }

      super.handleMessage(msg);
   }
}

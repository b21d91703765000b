/*
 * Delayed follow-up for TimelineView.setDate: unless the view is paused, it scrolls the date bar
 * to the date of the album at the layout controller's current index.
 */
package co.torvalor.timeline;

import co.torvalor.layoutmgr.AlbumPageLayout;

import com.galdador.android.lifeimage.App;

class DateUpdater implements Runnable {

   final TimelineView view;


   DateUpdater(TimelineView paramTimelineView) {
      this.view = paramTimelineView;
   }

   @Override
   public void run() {
      if(!this.view.paused) {
         AlbumPageLayout albumLayout = App.layoutController.getAlbum(App.layoutController.getCurrentIndex());
         if(this.view.bar != null) {
            this.view.bar.scrollToDate(albumLayout.getDate());
         }
      }
   }
}

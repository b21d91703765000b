/*
 * Horizontal timeline widget that hosts a TimelineView2 date bar and slides between an expanded
 * and a collapsed position by scrolling its own content. Expanding targets scrollWidth -
 * indexOffset and collapsing targets hiddenScroll, both set from density, orientation and tablet
 * size in updateLayoutForOrientation. Animations queue nine delayed messages on a TimelineHandler,
 * which moves the view and updates collapsed. While paused, setDate and collapseIfAllowed do
 * nothing.
 */
package co.torvalor.timeline;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.torvalor.layoutmgr.LayoutController;
import co.torvalor.setting.SettingAcer;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.util.Date;

public class TimelineView extends RelativeLayout {

   String tag = "MyTimeline";
   /**
    * Updated by each handled animation message, so it flips at the first step of an animation, not
    * at its end.
    */
   boolean collapsed = true;
   /**
    * Read by DateUpdater, setDate and collapseIfAllowed to skip their work.
    */
   boolean paused = false;
   /**
    * Pixels short of scrollWidth at which the expanded position stops.
    */
   int indexOffset = 35;
   final int baseWidth = 92;
   int scrollWidth;
   Handler handler;
   ImageView centerIndex;
   int maxFlingVelocity;
   TimelineView2 bar;
   Context context;
   int measuredHeight;
   int baseOffset;
   boolean pendingScroll;
   float touchDownX;
   float touchDownY;
   /**
    * Milliseconds between animation steps; nine steps give 180 ms per animation.
    */
   int stepDelay;
   /**
    * Scroll x of the collapsed position.
    */
   int hiddenScroll;
   public boolean touchEnabled;
   int lastScroll;
   public boolean shown;
   float scaleFactor;


   public TimelineView(Context context) {
      super(context);
      this.scrollWidth = this.baseWidth;
      this.measuredHeight = 0;
      this.baseOffset = 35;
      this.pendingScroll = false;
      this.touchDownX = 0.0F;
      this.touchDownY = 0.0F;
      this.stepDelay = 20;
      this.hiddenScroll = 10;
      this.touchEnabled = true;
      this.lastScroll = 0;
      this.shown = true;
      this.context = context;
      this.handler = new TimelineHandler(this);
      ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
      this.maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
      inflate(context, R.layout.timeline_index, this);
      LinearLayout container = (LinearLayout) this.findViewById(R.id.timelinecantainer);
      this.centerIndex = (ImageView)this.findViewById(R.id.center_index);
      // The bar must exist before updateLayoutForOrientation, which writes its text sizes.
      this.bar = new TimelineView2(context, this);
      container.addView(this.bar);
      this.scaleFactor = LayoutController.getDensity();
      // At density 2, scrollWidth is 184 pixels.
      this.scrollWidth = (int)(92.0F * this.scaleFactor);
      this.updateLayoutForOrientation();
      if(SettingAcer.isTimelineCollapsedByDefault()) {
         // From 0 with hiddenScroll 10, scrollStep is -10/8 = -1, so the collapse runs at once
         // without messages and App.layoutController must already be set.
         this.animateCollapse(0);
      } else {
         this.animateExpand(0);
      }
      this.collapsed = false;

   }

   void updateLayoutForOrientation() {
      // 2 is landscape and 1 portrait; any other orientation leaves the fields unchanged.
      if(this.getResources().getConfiguration().orientation == 2) {
         this.bar.yearTextSize = 18;
         this.bar.monthTextSize = 16;
         this.hiddenScroll = 0;
         if(this.scaleFactor > 1.2F) {
            this.indexOffset = this.baseOffset;
         } else {
            // At low density this is 35 / 1.5 + 1 = 24.33, truncated to 24.
            this.indexOffset = (int)((float)this.baseOffset / 1.5F + 1.0F);
         }
      } else if(this.getResources().getConfiguration().orientation == 1) {
         if(LayoutController.isTabletScreen()) {
            this.bar.yearTextSize = 12;
            this.bar.monthTextSize = 10;
            this.hiddenScroll = 30;
            this.indexOffset = this.baseOffset + 10;
         } else {
            this.bar.yearTextSize = 16;
            this.bar.monthTextSize = 14;
            this.hiddenScroll = 10;
            if(this.scaleFactor > 1.2F) {
               this.indexOffset = this.baseOffset;
            } else {
               this.indexOffset = (int)((float)this.baseOffset / 1.5F + 1.0F);
            }
         }
      }

   }

   public void animateExpand(int startScroll) {
      // Phone portrait at density 2 from 0: (184 - 35) / 8 = 18, giving steps 18, 36 … 144, then a
      // last step at 149 that makes up the division remainder.
      int scrollStep = (this.scrollWidth - this.indexOffset - startScroll) / 8;
      if(scrollStep > 0) {

         int i;
         for(i = 0; i < 8; ++i) {
            Message scrollComplete = Message.obtain();
            scrollComplete.what = 0;
            scrollComplete.arg1 = 0;
            scrollComplete.arg2 = startScroll + scrollStep * (i + 1);
            this.handler.sendMessageDelayed(scrollComplete, (long)(this.stepDelay * (i + 1)));
         }

         Message lastStep = Message.obtain();
         lastStep.what = 0;
         lastStep.arg1 = 1;
         lastStep.arg2 = this.scrollWidth - this.indexOffset;
         this.handler.sendMessageDelayed(lastStep, (long)(this.stepDelay * 9));
      } else {
         // A distance under 8 pixels jumps straight to the expanded position without messages.
         this.scrollTo(this.scrollWidth - this.indexOffset, 0);
         this.centerIndex.setVisibility(0);
         this.collapsed = false;
      }

   }

   public void collapseIfAllowed(int startScroll, boolean overrideOption) {
      if(!this.paused) {
         if(!this.collapsed) {
            // Without overrideOption, it collapses only when the collapsed-by-default setting is
            // off.
            if(overrideOption || !SettingAcer.isTimelineCollapsedByDefault()) {
               // The collapse always starts from the expanded offset scrollWidth - indexOffset,
               // not from the current scroll position.
               this.animateCollapse(this.scrollWidth - this.indexOffset);
            }
         }
      }
   }

   public void setDate(Date adate) {
      if(!this.paused) {
         if(this.bar != null) {
            this.bar.scrollToDate(adate);
         }

         // Each call posts another DateUpdater that, 250 ms later, moves the bar to the current
         // album's date.
         this.handler.postDelayed(new DateUpdater(this), 250L);
      }
   }

   public void animateCollapse(int startScroll) {
      // From 149 with hiddenScroll 10: 139 / 8 = 17, giving steps 132, 115 … 13, then a last step
      // at 10.
      int scrollStep = (startScroll - this.hiddenScroll) / 8;
      if(scrollStep > 0) {

         int i;
         for(i = 0; i < 8; ++i) {
            Message scrollComplete = Message.obtain();
            scrollComplete.what = 1;
            scrollComplete.arg1 = 0;
            scrollComplete.arg2 = startScroll - scrollStep * (i + 1);
            this.handler.sendMessageDelayed(scrollComplete, (long)(this.stepDelay * (i + 1)));
         }

         Message lastStep = Message.obtain();
         lastStep.what = 1;
         lastStep.arg1 = 1;
         lastStep.arg2 = this.hiddenScroll;
         this.handler.sendMessageDelayed(lastStep, (long)(this.stepDelay * 9));
      } else {
         // Immediate collapse does the same follow-up as the handler's final collapse step.
         this.scrollTo(this.hiddenScroll, 0);
         this.centerIndex.setVisibility(4);
         App.layoutController.refreshSelection(true, true);
         App.layoutController.onReleased();
         this.collapsed = true;
      }

   }

   public void showDate(Date newDate) {
      if(this.bar != null) {
         this.bar.setStartDate(newDate);
      }

   }

   public void selectDate(Date newDate) {
      if(this.bar != null) {
         this.bar.setFirstDateAfter(newDate);
      }

   }

   @Override
   protected void onConfigurationChanged(Configuration configuration) {
      // Offsets are recomputed first, then the animation restarts from scroll 0, not from the
      // current position.
      this.updateLayoutForOrientation();
      if(SettingAcer.isTimelineCollapsedByDefault()) {
         this.animateCollapse(0);
      } else {
         this.animateExpand(0);
      }

      super.onConfigurationChanged(configuration);
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent e) {
      // Never intercepts, so touches always reach the child views such as the bar.
      return false;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Stores the height from the spec before the normal measuring runs.
      this.measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   public void setEnableTouch(boolean isEnable) {
      this.touchEnabled = isEnable;
   }
}

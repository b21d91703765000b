/*
 * Shows a PopupWindow beside an anchor view, above the anchor with right edges aligned when it
 * fits and below it otherwise. Subclasses supply the content in onInit or through setContentView
 * and can adjust it in onPrepare; showAt applies the window settings, measures the content and
 * places it. TouchDismissListener closes the window on touches outside it.
 */
package co.torvalor.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galdador.android.lifeimage.R;

public class AnchoredPopup {
   protected final View anchorView;

   final PopupWindow popupWindow;
   private final WindowManager windowManager;

   private View contentView;
   private Drawable background = null;

   public AnchoredPopup(View anchor) {
      anchorView = anchor;
      popupWindow = new PopupWindow(anchor.getContext());
      popupWindow.setTouchInterceptor(new TouchDismissListener(this));
      windowManager = (WindowManager) anchorView.getContext()
            .getSystemService(Context.WINDOW_SERVICE);
   }

   /**
    * Runs on every showAt and throws IllegalStateException when onInit leaves contentView null; a
    * null background falls back to an empty BitmapDrawable.
    */
   private void applyWindowSettings() {
      // onInit runs at the first show, once the subclass fields are set.
      if (contentView == null)
         onInit();
      if (contentView == null)
         throw new IllegalStateException(
               "setContentView was not called with a view to display.");
      onPrepare();
      if (background == null) {
         popupWindow.setBackgroundDrawable(new BitmapDrawable());
      } else {
         popupWindow.setBackgroundDrawable(background);
      }
      popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
      popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
      popupWindow.setTouchable(true);
      popupWindow.setFocusable(true);
      popupWindow.setOutsideTouchable(true);
      popupWindow.setContentView(contentView);
   }

   protected void onInit() {
   }

   public void showAt(int offsetX,int offsetY) {
      applyWindowSettings();
      popupWindow.setAnimationStyle(R.style.Animations_GrowFromBottom);
      int[] location = new int[2];

     anchorView.getLocationOnScreen(location);
      Rect anchorRect = new Rect(location[0], location[1], location[0]
      + this.anchorView.getWidth(), location[1]
      + this.anchorView.getHeight());

      // Measured without limits so the content reports its natural size before placement.
      this.contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
         View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

      int rootWidth = this.contentView.getMeasuredWidth();
      int rootHeight = this.contentView.getMeasuredHeight();

      // For example, an anchor at x 500 and 100 wide with content 300 wide gives xPos 300 before
      // offsetX.
      int xPos = location[0] + this.anchorView.getWidth() - rootWidth+offsetX;
      int yPos = anchorRect.top - rootHeight+offsetY;

      // Not enough room above the anchor: show below it instead
      if (rootHeight > anchorRect.top) {
         // For example, anchor top 150 and content 200 tall: 200 is more than 150, so the popup
         // goes below the anchor and grows from the top.
         yPos = anchorRect.bottom+offsetY;
         popupWindow.setAnimationStyle(R.style.Animations_GrowFromTop);
      }

      popupWindow.showAtLocation(this.anchorView, Gravity.NO_GRAVITY, xPos, yPos);
   }

   /**
    * Stores the view used by later shows; when it is never called, onInit must set one.
    */
   public void setContentView(View paramView) {
      contentView = paramView;
      popupWindow.setContentView(this.contentView);
   }

   public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
      popupWindow.setOnDismissListener(listener);
   }

   protected void onPrepare() {
   }

   public void dismiss() {
      popupWindow.dismiss();
   }
}

/*
 * Front end for the LayoutViewGroup found in the Main activity. Most methods forward to a single
 * group method and do nothing when no group was found. Bounds requests can be delayed through the
 * shared layout controller's handler, and lastPostTime makes sure only the latest delayed request
 * is applied.
 */
package co.torvalor.layoutmgr;

import android.content.Context;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;

/**
 * Back-end code that drives the layout view group.
 */
public class LayoutPartController
{
    /**
     * Null when the context is not a Main activity. getEditPadding requires it to be set.
     */
    LayoutViewGroup layoutGroup;
    /**
     * Timestamp of the latest delayed bounds request. DelayedBoundsRunnable compares its own token
     * against it.
     */
    long lastPostTime;

    /**
     * Instantiates a new layout part controller.
     * @param context The context.
     */
    public LayoutPartController(Context context) {
        // Only a Main activity is searched. Any other context leaves layoutGroup null, and most
        // calls then do nothing.
        if (context instanceof Main) {
            layoutGroup = (LayoutViewGroup) ((Main) context).findViewById(R.id.layout_view_group_part);
        }
    }

    int getEditPadding() {
        return layoutGroup.getEditLayoutPadding();
    }

    void scheduleSetBounds(int left, int top, int right, int bottom,
            long delay, int mode) {
        // A positive delay uses the current time as the token, and overwriting lastPostTime stops
        // every earlier pending request. A zero or negative delay applies the request now and
        // leaves lastPostTime alone, so an earlier pending request still runs later.
        if (delay > 0) {
            long time = System.currentTimeMillis();
            lastPostTime = time;
            App.layoutController.handler.postDelayed(new DelayedBoundsRunnable(this, time, left,
                    top, right, bottom, mode), delay);
        } else {
            loadImageAt(null, null, left, top, right, bottom, false, false, null, mode);
        }
    }

    void setBounds(int left, int top, int right, int bottom, boolean force,
            int[] scrollBy) {
        if (layoutGroup != null) {
            layoutGroup.layoutEditViews(left, top, right, bottom, force, scrollBy);
        }
    }

    void setLabel(int left, int top, boolean isLeft, String text) {
        if (layoutGroup != null) {
            layoutGroup.showHint(left, top, isLeft, text);
        }
    }

    void animateTo(long delay, EndCallback onEnd, float centreX, float centreY,
            float fullWidth, float fullHeight, int[] image, int factor) {
        if (layoutGroup != null) {
            layoutGroup.animateFullView(delay, onEnd, centreX, centreY
                    + 0, fullWidth, fullHeight + 0, image, factor);
        }
    }

    void setImageBounds(co.torvalor.display.PhotoItem photo, int width, int height, int left,
            int top) {
        if (layoutGroup != null) {
            layoutGroup.showExtrudeViews(photo, width, height, left, top);
        }
    }

    /**
     * Shared by scheduleSetBounds, DelayedBoundsRunnable and loadImageFromRect. It shows the
     * group's edit layout.
     */
    void loadImageAt(co.torvalor.display.PhotoItem photo, String retry, int width, int height,
                     int left, int top, boolean shadow, boolean ensure, int[] image, int pad) {
        if (layoutGroup != null) {
            layoutGroup.showEditLayout(photo, retry, width, height, left, top, shadow,
                                       ensure, image, pad);
        }
    }

    /**
     * Takes the same kinds of values as loadImageAt, but in the order ensure, image, shadow, and
     * sends them to the full view instead of the edit layout.
     */
    void loadImageAtWithFlags(co.torvalor.display.PhotoItem photo, String retry, int width, int height,
                              int left, int top, boolean ensure, int[] image,
                              boolean shadow, int pad) {
        if (layoutGroup != null) {
            layoutGroup.showFullView(photo, retry, width, height + 0, left, top + 0,
                    ensure, image, shadow, pad);
        }
    }

    void animateImage(co.torvalor.display.PhotoItem photo, String retry, long delay, int[] startTop, int[] endTop,
                      int[] image, boolean forward, int pad) {
        if (layoutGroup != null) {
            // Both input arrays need at least four entries. They are copied into new arrays, so
            // the group never holds the caller's arrays.
            int[] startBounds = new int[] {
                startTop[0], startTop[1] + 0, startTop[2], startTop[3] + 0
            };
            int[] endBounds = new int[] {
                endTop[0], endTop[1] + 0, endTop[2], endTop[3] + 0
            };
            layoutGroup.animateFullViewFromPicture(photo, retry, delay,
                    startBounds, endBounds, image, forward, pad);
        }
    }

    void loadImageFromRect(co.torvalor.display.PhotoItem photo, String retry, int[] rect,
                           boolean fadeInRect, boolean activeEnable,
                           int[] image, int pad) {
        // Arrays of any length other than four are ignored. The entries go to loadImageAt in order
        // as its four int size and position arguments.
        if (rect != null && rect.length == 4) {
            loadImageAt(photo, retry, rect[0], rect[1], rect[2], rect[3], fadeInRect,
                        activeEnable, image, pad);
        }
    }

    void hideLayout() {
        if (layoutGroup != null) {
            layoutGroup.hideFullView();
        }
    }

    /**
     * Hides the group's edit layout, whereas hideLayout hides the full view.
     */
    void showLayout() {
        if (layoutGroup != null) {
            layoutGroup.hideEditLayout();
        }
    }

    boolean isLayoutReady() {
        // False when no group was found; otherwise whether the edit layout is visible.
        return (layoutGroup != null) ? layoutGroup.isEditLayoutVisible() : false;
    }

    /**
     * Hides the group's extrude views.
     */
    void pauseLayout() {
        if (layoutGroup != null) {
            layoutGroup.hideExtrudeViews();
        }
    }

    /**
     * Hides the group's hint.
     */
    void resumeLayout() {
        if (layoutGroup != null) {
            layoutGroup.hideHint();
        }
    }

    void clearBackgroundLater() {
        if (layoutGroup != null) {
            // The background change is deferred to a later run of the handler's queue, and the
            // runnable reads layoutGroup only when it runs.
            App.layoutController.handler.post(new ClearBackgroundRunnable(this));
        }
    }

}

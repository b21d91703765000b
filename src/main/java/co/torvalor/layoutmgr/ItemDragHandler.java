/*
 * Turns touch streams on the album layout into taps, long presses, edge resizes, pinch zooms and
 * resizes, and drags that can carry an item onto another album page. onTouchEvent and
 * handleSingleTouch both feed handleTouch, which fixes the touched page in activeIndex and the
 * touched item in targetIndex on the first event of a gesture; clearDragState sets both back to
 * -1. A working copy in dragItem, with the spans captured in baseWidth and baseHeight, holds the
 * edited geometry across move events. Delayed runnables posted on the controller's handler carry
 * out the long press and deferred layout steps. setDragView and cancelDragHint open and close a
 * drag started from a toolbar view.
 */
package co.torvalor.layoutmgr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import co.torvalor.album.DataCache;
import co.torvalor.display.Album;
import co.torvalor.display.MyGLRenderer;
import co.torvalor.gallery3d.app.Gallery;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;

import java.io.File;

/**
 * Each instance works through the single LayoutController passed to its constructor for page, item
 * and scroll lookups, and also reads App's static cache, settings and layout controller.
 */
public class ItemDragHandler {
    LayoutController controller;
    View dragView;
    /**
     * Background of the floating drag image for every toolbar view except the blank action, which
     * sets a transparent background instead.
     */
    static int dragBackgroundColor = -4802890;
    private float downX;
    private float downY;
    private float pinchStartX1;
    private float pinchStartY1;
    private float pinchStartX2;
    private float pinchStartY2;
    /**
     * Pointer count for the current gesture once it goes multi-touch; it is only raised while
     * below 2, and it is reset to 0 on release of a two-finger gesture and by clearDragState.
     */
    private int touchPointerCount = 0;
    /**
     * Active resize handle of the focused item: 1 is the bottom-right corner, 2 is the middle of
     * the right edge, 3 is the middle of the bottom edge, and -1 means no resize is in progress.
     */
    private int resizeEdge = -1;
    /**
     * Last clamped spans committed during a resize; a new clamped value is compared against these
     * so the layout is rebuilt only when a span actually changes.
     */
    private int scaleIndexX = 1;
    private int scaleIndexY = 1;
    /**
     * rowSpan and colSpan of the item at the start of the gesture; resize ratios multiply these
     * values rather than the live spans, so scaling does not compound from one move to the next.
     */
    private int baseWidth;
    private int baseHeight;
    /**
     * Down-point coordinates: lastTouchX and currentTouchY hold where the finger went down, while
     * lastTouchY holds the previous move's y, which gives the drag direction.
     */
    float lastTouchX;
    float lastTouchY;
    float currentTouchY;
    /**
     * Largest squared distance from the down point seen so far in the gesture; on release it is
     * compared with touchSlop squared to tell a tap from a move.
     */
    private float maxMoveDistance;
    /**
     * Finger position at which the drop target was last re-evaluated, so snapping only runs again
     * after a move of more than 28 units.
     */
    private float lastDragX;
    private float lastDragY;
    /**
     * Scroll top at ACTION_DOWN; the drag offset adds the scroll change since then, so the lifted
     * item stays under the finger during auto-scroll.
     */
    int touchScrollOffset;
    /**
     * Created once so the same instance can be posted with longPressDelay and later removed when
     * the finger moves past slop, a second finger lands, or clearDragState runs.
     */
    private Runnable longPressRunnable;
    private VelocityTracker velocityTracker;

    /**
     * Finger distances for a zoom pinch: on release the last distance is compared with the start
     * distance scaled by 1.38, and afterwards both are set to -1.
     */
    private float pinchStartDistance = 0.0F;
    private float pinchLastDistance = 0.0F;
    /**
     * Set when an edge resize changes the item's spans; on release it is passed to
     * MapItem.prepareMap and then cleared.
     */
    private boolean scaleChanged = false;
    /**
     * True when the current two-finger gesture resizes a photo in edit mode rather than zooming
     * the page; decided on the first multi-touch move.
     */
    private boolean pinchResizeEnabled = false;

    /**
     * Set when a drag changes the drop target or the page; onLongPress clears it, and on release
     * it triggers a refresh of the whole page from item 0.
     */
    boolean layoutMoved = false;
    /**
     * Alternates between taps in editing state: the first tap switches to state three and posts a
     * delayed switch, and the next tap applies the item action directly.
     */
    boolean firstTap = true;
    /**
     * Cleared while a video plays and set again on the next ACTION_DOWN; a tap only reaches
     * handleItemTap while this is true.
     */
    boolean tapEnabled = true;
    /**
     * Page index and item index fixed for the current gesture; -1 means not chosen yet, and both
     * are only looked up while they are -1.
     */
    int activeIndex = -1;
    int targetIndex = -1;
    /**
     * Working copy of the touched item that is resized and moved during a drag or resize; the live
     * item changes only when spans are committed or the item is re-parented.
     */
    LayoutItem dragItem;
    /**
     * Scale applied to a lifted item and to the drag image, making them 8% larger than their
     * resting size.
     */
    float zoomFactor = 1.08F;

    /**
     * Delay in milliseconds before longPressRunnable fires after ACTION_DOWN.
     */
    long longPressDelay = 400L;
    /**
     * Lazily read from ViewConfiguration on the first event; the value 0 marks it as not read yet.
     */
    private int maxFlingVelocity = 0;

    /**
     * Item bounds in page coordinates, replaced by setItemBounds and by getCellBounds when a
     * resize starts.
     */
    int[] dragBounds = new int[4];
    /**
     * pressMode is set to 6 by scheduleLongPress, which also stamps lastTapTime and hands that
     * timestamp to the posted runnable.
     */
    int pressMode = 0;
    long lastTapTime = 0L;
    /**
     * Set to 6 by scheduleSwap before the move runnable is posted.
     */
    int swapMode = 0;

    /**
     * When set, cancelDragHint removes the item at activeIndex/targetIndex and refreshes the page,
     * then clears the flag.
     */
    boolean needsRefresh = false;
    /**
     * Spans used to size the drag image: index 1 gives the width and index 0 the height;
     * setDragView resets both to 2 on every call.
     */
    int[] scaleLimits = {2, 2};
    /**
     * Selects the branch of performPendingAction (1 to 4); any nonzero value makes cancelDragHint
     * abandon the pending work.
     */
    int pendingActionType = 0;

    /**
     * dragItem starts as an empty PhotoItem, so it is not null before the first gesture copies a
     * real item into it.
     */
    public ItemDragHandler(LayoutController controller) {
        this.controller = controller;
        this.dragItem = new PhotoItem();
        this.longPressRunnable = new InvokeRunnable(this);
    }

    /**
     * Draws dragItem on the overlay at screen position: page coordinates plus the active page's
     * top offset minus the scroll. For example, top 120, offset 800 and scroll 700 give a screen
     * top of 220. activeIndex must name a loaded page.
     */
    private void updateItemDisplay(boolean redraw) {
        AlbumPageLayout page = controller.getAlbum(activeIndex);
        int offset = page.getTopOffset();
        int scroll = controller.getScrollTop();
        boolean hasSource = !(this.dragItem instanceof BlankLayoutItem);

        // A BlankLayoutItem is drawn without a source image, which is why hasSource is false for
        // it.
        controller.overlay.loadImageAtWithFlags(this.dragItem.displayItem, this.dragItem.bitmapKey,
                (int) this.dragItem.left,
                (int) this.dragItem.top + offset - scroll,
                (int) this.dragItem.right,
                offset + (int) this.dragItem.bottom - scroll,
                redraw, this.dragItem.getCropRect(), hasSource, this.dragItem.getFrameStyle());
    }

    /**
     * Walks the pages in order and returns the first one whose computed bottom, in content
     * coordinates, lies below scroll plus y. For example, with scroll 500, y 100 and bottoms 400
     * and 900, the point 600 lands on page 1. x is not used.
     */
    int findPageAt(float x, float y) {
        int count = controller.getItemCount();

        for (int i = 0; i < count; i++) {
            AlbumPageLayout page = controller.getAlbum(i);

            // Only a hit inside a page records it as the fallback index; the overflow and empty
            // cases below leave the fallback unchanged.
            if (controller.getScrollTop() + y < page.computeBottomOffset()) {
                controller.setFallbackIndex(i);
                return i;
            }

            // A point below every page maps to the last page.
            if (i == count - 1) return count - 1;
        }

        // Reached only when there are no pages.
        return 0;
    }

    /**
     * Adds up getBottomOffset of the pages from the lower index up to, but not including, the
     * higher one, so argument order does not matter and equal indices give 0. For example, (3, 1)
     * sums pages 1 and 2. The drag code uses this as the vertical distance between two pages.
     */
    int sumItemHeights(int a, int b) {
        float sum = 0.0F;
        int lo = Math.min(a, b);
        int hi = Math.max(a, b);

        // A negative lower index ends the loop at once and yields 0; each page's value is
        // truncated to int before it is added.
        for (int i = lo; i >= 0 && i < hi; i++) {
            AlbumPageLayout page = controller.getAlbum(i);
            int h = (int) page.getBottomOffset();
            sum += h;
        }

        return (int) sum;
    }

    DataCache getAppCache() {
        return App.dataCache;
    }

    /**
     * Stops auto-scroll first so the target rectangle does not shift during the 188 ms overlay
     * animation; the callback runs only through the overlay, so with no overlay nothing is
     * animated or called back.
     */
    void drawItemWithTransform(float x, float y, float right, float bottom,
                               EndCallback callback, int[] selection, int hint) {
        controller.stopAutoScroll();

        if (controller.overlay != null) {
            controller.overlay.animateTo(188L, callback,
                    x, y, right, bottom, selection, hint);
        }
    }

    void setTouchPointerCount(int count) {
        this.touchPointerCount = count;
    }

    /**
     * Works only at zoom 1.0. It records the page and item as pending, then dispatches on the
     * item's type: captions take the tap point, memo, blank and map items open their own editors
     * and show hint 5, and any other item loads an empty overlay framed like the item.
     */
    void handleItemClick(int page, int item, float x, float y) {
        if (controller.getZoomLevel() == 1.0F) {
            controller.setPendingIndex(page);
            controller.setPendingSubIndex(item);
            AlbumPageLayout pageLayout = controller.getAlbum(page);
            LayoutItem overlayItem = controller.getLayoutOf(pageLayout, item);

            if (overlayItem != null) {
                App.dataCache.clearViews();
                // Screen-space rectangle of the item for the current scroll; bounds[1], its top,
                // later drives maybeRelayout.
                int[] bounds = overlayItem.getRect(pageLayout, App.layoutController.getScrollTop());

                // Captions get the raw tap coordinates so they can hit-test their own parts.
                if (overlayItem instanceof CaptionOverlay) {
                    ((CaptionOverlay) overlayItem).onTap(pageLayout, x, y, bounds);
                } else if (overlayItem instanceof MemoItem || overlayItem instanceof BlankLayoutItem ||
                        overlayItem instanceof MapItem) {
                    if (overlayItem instanceof MemoItem) {
                        ((MemoItem) overlayItem).createFromRect(pageLayout, bounds);
                    } else if (overlayItem instanceof BlankLayoutItem) {
                        ((BlankLayoutItem) overlayItem).loadBlankAt(pageLayout, bounds);
                    } else if (overlayItem instanceof MapItem) {
                        ((MapItem) overlayItem).showMap(pageLayout, bounds);
                    }

                    // Hint 5 sits at the item's bottom-right corner, converted from page
                    // coordinates to screen coordinates and shifted down by the cache's hint
                    // offset.
                    App.layoutController.showFirstTimeHint(5, (int) overlayItem.right,
                            (int) overlayItem.bottom + pageLayout.getTopOffset() - App.layoutController.getScrollTop() +
                                    DataCache.getHintOffset());
                } else {
                    // Clears all four controller flags before the overlay is loaded with no image,
                    // so only the item's frame style is shown.
                    controller.setAllFlags(false, false, false, false);
                    controller.overlay.loadImageFromRect(null, null, bounds, false, false, null, overlayItem.getFrameStyle());
                }

                // Runs for every item type once an item is found; with a null item the method does
                // nothing.
                controller.setFlag(false);
                App.layoutController.hideProgress();
                App.layoutController.maybeRelayout(bounds[1]);
            }
        }
    }

    /**
     * Marks swap mode, then posts the move; note that the runnable receives the drag copy before
     * the source item.
     */
    void scheduleSwap(AlbumPageLayout page, LayoutItem sourceItem, LayoutItem dragItem) {
        this.swapMode = 6;
        scheduleLongPressSwap(page, sourceItem, dragItem);
    }

    /**
     * Posts the step 48 ms later; despite the parameter name, scheduleLongPress passes a
     * wall-clock timestamp here.
     */
    void postLongPressCheck(AlbumPageLayout page, LayoutItem item, long delay) {
        controller.handler.postDelayed(new LayoutStepRunnable(this, delay, item, page), 48L);
    }

    /**
     * Stamps the time of this step so the posted runnable can compare it with later calls.
     */
    void scheduleLongPress(AlbumPageLayout page, LayoutItem item) {
        this.pressMode = 6;
        this.lastTapTime = System.currentTimeMillis();
        postLongPressCheck(page, item, this.lastTapTime);
    }

    /**
     * Stores the page-relative bounds, and for memo and blank items also passes them on in screen
     * coordinates by adding the page offset and subtracting the scroll; other item types only
     * update dragBounds.
     */
    void setItemBounds(AlbumPageLayout page, LayoutItem item, int[] bounds) {
        this.dragBounds = bounds;
        int offset = page.getTopOffset();

        if (item instanceof MemoItem) {
            ((MemoItem) item).storeBounds(bounds[0], bounds[1] + offset - controller.getScrollTop(),
                    bounds[2], offset + bounds[3] - controller.getScrollTop());
        } else if (item instanceof BlankLayoutItem) {
            ((BlankLayoutItem) item).sizeBlank(bounds[0], bounds[1] + offset - controller.getScrollTop(),
                    bounds[2], offset + bounds[3] - controller.getScrollTop());
        }
    }

    /**
     * Animates for 118 ms from one item's screen rectangle to another's on the active page,
     * showing the destination's image and crop but the source's frame style; no overlay means no
     * animation.
     */
    void animateBetween(LayoutItem from, LayoutItem to) {
        AlbumPageLayout page = controller.getAlbum(this.activeIndex);
        int offset = page.getTopOffset();
        int scroll = controller.getScrollTop();
        int[] srcBounds = {(int) from.left, (int) from.top + offset - scroll, (int) from.right,
                (int) from.bottom + offset - scroll};
        int[] dstBounds = {(int) to.left, (int) to.top + offset - scroll, (int) to.right,
                offset + (int) to.bottom - scroll};
        // A blank source has no image to carry over into the animation.
        boolean hasSource = !(from instanceof BlankLayoutItem);

        if (controller.overlay != null) {
            controller.overlay.animateImage(to.displayItem, to.bitmapKey, 118L, srcBounds,
                    dstBounds, to.getCropRect(), hasSource, from.getFrameStyle());
        }
    }

    public void setDragItemText(String text) {
        this.dragItem.setBlankText(text);
    }

    /**
     * Shorthand that always lets pending caption and memo edits auto-apply.
     */
    public void finishDrag(boolean saveToFile, boolean refreshThumb, boolean closeGl) {
        finishDragInternal(saveToFile, refreshThumb, closeGl, true);
    }

    /**
     * Closes any open edit and restores the overlay. Saving calls onEditEnd first; the overlay is
     * resumed and hidden while the current item's caption is refreshed and its caption or memo
     * edit is committed; pending indices are then cleared, the selected item is released when
     * closeGl is set, and the overlay is shown again.
     */
    public void finishDragInternal(boolean saveToFile, boolean refreshThumb, boolean closeGl,
                                   boolean autoApply) {
        // Only saving ends the edit session; closing without saving skips straight to restoring
        // the overlay.
        if (saveToFile) {
            controller.onEditEnd();
        }

        // The overlay stays hidden while items are refreshed and is shown again only at the end.
        controller.resumeOverlay();
        controller.hideOverlay();
        AlbumPageLayout page = controller.getAlbum(controller.getCurrentAlbumIndex());

        // Guards against no page and against a current item index that is negative or past the
        // page's item count.
        if (page != null && controller.currentItemIndex >= 0) {
            int count = controller.countOf(page);

            if (controller.currentItemIndex < count) {
                LayoutItem item = controller.getLayoutOf(page, controller.currentItemIndex);
                controller.refreshCaption(page, item, true);

                // Captions and memos only commit when their editor is open; memos always schedule
                // an update, while blanks reload without a commit step.
                if (item instanceof CaptionOverlay) {
                    if (controller.isCaptionEditing()) {
                        controller.applyZoomFlag(autoApply);
                    }
                } else if (item instanceof MemoItem) {
                    if (controller.isMemoEditing()) {
                        controller.toggleSelectedItem(autoApply);
                    }

                    ((MemoItem) item).scheduleUpdate(page, refreshThumb, true);
                } else if (item instanceof BlankLayoutItem) {
                    ((BlankLayoutItem) item).reloadBlank(page, refreshThumb, true, true);
                }

                controller.setFlag(true);
            }
        }

        // Pending indices are cleared even when no page or item was found.
        controller.setPendingIndex(-1);
        controller.setPendingSubIndex(-1);
        LayoutItem selected = controller.getCurrentItem();

        // closeGl releases the selected item; finishDrag callers inside a drag pass false to keep
        // it.
        if (closeGl && selected != null) {
            selected.release();
        }

        // Ends any edge resize, so a later ACTION_DOWN tests the resize handles afresh.
        this.resizeEdge = -1;
        controller.showOverlay();
    }

    /**
     * Starts a drag from a toolbar view by floating an image centred on that view. It returns true
     * only for the header action, which shows a hint and vibrates for 300 ms instead; every other
     * path returns false, including the one that shows the image, and a null context, null view or
     * busy controller does nothing.
     */
    boolean setDragView(Context context, View view) {
        if (context != null && view != null && controller.isNotBusy()) {
            // The header view is not draggable, so a long hold on it only hints and vibrates.
            if (view.getId() == R.id.action_header) {
                controller.showToastResource(R.string.long_press_add_event_hint, false, true);
                Vibrator vib = (Vibrator) App.instance.getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(300L);
                return true;
            }

            this.dragView = view;
            ImageView dragImage = new ImageView(context);
            // The drawing cache is enabled so getDrawingCache below can return a bitmap of the
            // image for the touch listener.
            dragImage.setDrawingCacheEnabled(true);
            dragImage.setBackgroundColor(dragBackgroundColor);
            dragImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int[] loc = new int[2];
            view.getLocationInWindow(loc);

            // -1 marks a size as not yet computed; it is filled in after the switch.
            int resH = -1;
            int resW = -1;
            int resId = 0;
            Bitmap bmp = null;
            // Every drag image starts from a 2×2 span.
            this.scaleLimits[0] = 2;
            this.scaleLimits[1] = 2;

            switch (view.getId()) {
                case R.id.action_camera:
                    resId = R.drawable.long_hold_icon_camera;
                    break;
                case R.id.action_photo:
                    resId = R.drawable.long_hold_icon_video;
                    break;
                case R.id.action_video:
                    resId = R.drawable.long_hold_icon_photo;
                    break;
                case R.id.action_text:
                    resId = MemoItem.getIconRes(0, false);
                    dragImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                // The blank action builds its own bitmap at the drag size on a transparent
                // background; if that throws, the sizes computed so far are kept, and with no
                // bitmap and no resource the image stays empty.
                case R.id.action_blank:
                    dragImage.setBackgroundColor(0);

                    // Any exception is swallowed, so a failed bitmap leaves bmp null and the drag
                    // continues without an image.
                    try {
                        resW = (int) (this.zoomFactor * App.layoutController.getScaledWidth((float) this.scaleLimits[1]));
                        resH = (int) (this.zoomFactor * App.layoutController.getScaledWidth((float) this.scaleLimits[0]));
                        bmp = App.dataCache.createBlankBitmap(2, 18.0F, resW, resH);
                    } catch (Exception ex) {
                    }
                    break;
                default:
                    break;
            }

            // Fills any size the switch left non-positive: zoomFactor times the scaled width for
            // the span.
            if (resW <= 0) resW = (int) (this.zoomFactor * App.layoutController.getScaledWidth((float) this.scaleLimits[1]));
            if (resH <= 0) resH = (int) (this.zoomFactor * App.layoutController.getScaledWidth((float) this.scaleLimits[0]));
            // Centres the image on the view's centre. For example, a view at (100, 1000) of 80×80
            // with a 200×200 image gives left 40, top 940, right 240 and bottom 1140.
            int left = loc[0] - resW / 2 + view.getWidth() / 2;
            int top = loc[1] - resH / 2 + view.getHeight() / 2;
            int right = loc[0] + resW / 2 + view.getWidth() / 2;
            int bottom = loc[1] + resH / 2 + view.getHeight() / 2;
            dragImage.layout(left, top, right, bottom);

            if (resId != 0) {
                dragImage.setImageResource(resId);
            }

            if (bmp != null) {
                dragImage.setImageBitmap(bmp);
            }

            // Marks the touch and hands the image, plus a listener holding its cached bitmap, to
            // App.settings, which attaches it to the source view and shows it.
            controller.markTouch();
            App.settings.setPointerVisible(true);
            // Taken after layout and content are set, so the cached bitmap matches the final
            // image.
            Bitmap cached = dragImage.getDrawingCache();
            App.settings.setTouchCallback(new DragTouchListener(this, cached));
            App.settings.setContent(dragImage);
            App.settings.attachToView(view);
            App.settings.show();
        }

        return false;
    }

    /**
     * Reads the second pointer only when at least two are down; otherwise zeros are passed.
     */
    boolean onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        float x1;
        float y1;
        if (count >= 2) {
            x1 = event.getX(1);
            y1 = event.getY(1);
        } else {
            x1 = 0.0F;
            y1 = 0.0F;
        }

        // The raw action code is passed on, so pointer-indexed actions such as a secondary pointer
        // going down or up match none of the 0, 1 or 2 cases and fall into the default branches.
        int action = event.getAction();
        return handleTouch(event, action, count, event.getX(0), event.getY(0), x1, y1);
    }

    /**
     * Single-pointer entry; the event may be null, in which case handleTouch uses zero velocity
     * and skips the scroll controller.
     */
    boolean handleSingleTouch(MotionEvent event, int action, float x, float y) {
        return handleTouch(event, action, 1, x, y, 0.0F, 0.0F);
    }

    /**
     * Central dispatcher, with action 0 for down, 1 for up and 2 for move. It fixes the page and
     * item for the gesture, lets a page header take the touch, handles resize handles in state
     * two, then taps, long presses, drags, pinches and cross-page moves, and finally passes
     * unconsumed single-finger touches to the scroll controller. A false return leaves the event
     * to other handlers.
     */
    boolean handleTouch(MotionEvent event, int action, int pointerCount, float x1, float y1, float x2, float y2) {
        int velX;
        int velY;
        // An idle controller, an open camera or an open search means no layout gesture; an open
        // search also drops the controller's pending work.
        if (controller.isIdleState()) return false;

        if (controller.isCameraOpen()) {
            return false;
        } else if (controller.isSearchOpen()) {
            controller.releasePending();
            return false;
        }

        // While a video plays, the video state is reset and taps are disabled for the rest of the
        // gesture.
        if (controller.isVideoPlaying()) {
            VideoItem.resetState();
            this.tapEnabled = false;
        } else if (action == 0) {
            this.tapEnabled = true;
        }

        if (action == 0) {
            controller.markTouch();
        }

        // Velocity is in pixels per second, capped at the system maximum fling speed, and is used
        // for auto-scroll decisions and the final fling.
        if (event != null) {
            if (this.maxFlingVelocity == 0) {
                ViewConfiguration vc = ViewConfiguration.get(controller.context);
                this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
            }

            if (this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }

            this.velocityTracker.addMovement(event);
            VelocityTracker tracker = this.velocityTracker;
            // The tracker keeps every event of the gesture, so each result reflects the gesture so
            // far.
            tracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
            velX = (int) tracker.getXVelocity();
            velY = (int) tracker.getYVelocity();
        } else {
            velY = 0;
            velX = 0;
        }

        // The page is fixed once per gesture; with two fingers the midpoint is used, so (100,200)
        // and (300,600) look up (200,400).
        if (this.activeIndex == -1) {
            if (pointerCount == 1) {
                this.activeIndex = findPageAt((int) x1, (int) y1);
            } else if (pointerCount > 1) {
                int cx = (int) ((x1 + x2) / 2.0F);
                int cy = (int) ((y1 + y2) / 2.0F);
                this.activeIndex = findPageAt(cx, cy);
            }
        }

        // An index out of range yields no page and the touch is not handled.
        if (controller.getAlbum(this.activeIndex) == null) {
            return false;
        }

        // displayMode is set to the page's own index, so the page can be mapped back to its index
        // after the lookup through the focused GL layer.
        controller.getAlbum(this.activeIndex).displayMode = this.activeIndex;
        controller.getAlbum(this.activeIndex).updateTopOffset();
        boolean headerTouched;

        // The header hit test works in page coordinates: the touch y plus the scroll minus the
        // page's album offset. A touch inside the controller's own bounds counts as a header touch
        // too.
        if (controller.isZoomEqual(1.0F) && controller.getAlbum(this.activeIndex).header != null
                && (controller.getAlbum(this.activeIndex).header.contains((int) x1,
                (int) (controller.getScrollTop() + y1 - controller.getAlbumOffset(controller.getAlbum(this.activeIndex))))
                || controller.isTouchInBounds(x1, y1))) {
            headerTouched = true;

            // An open memo editor is committed and closed instead of being passed to the header.
            if (controller.isEditingState() && controller.isMemoEditing()) {
                finishDrag(true, true, true);
            } else if (controller.isNotBusy() && event != null) {
                AlbumPageLayout touchedPage = controller.getAlbum(this.activeIndex);
                controller.setCurrentAlbumIndex(this.activeIndex);

                if (controller.isTouchInBounds(x1, y1)) {
                    co.torvalor.display.PhotoItem layer = MyGLRenderer.focusedItem;
                    int[] pageBounds;

                    if (layer != null) {
                        pageBounds = layer.getStyle().getViewRect();
                    } else {
                        pageBounds = null;
                    }

                    // Only a focused layer whose view rectangle has four entries and a negative
                    // top shifts the lookup; otherwise the page at the top edge is used.
                    float offsetY = pageBounds != null && pageBounds.length == 4 && pageBounds[1] < 0
                            ? pageBounds[1] : 0.0F;
                    touchedPage = App.layoutController.getAlbum(App.layoutController.touchController.findPageAt(0.0F, offsetY));
                    controller.setCurrentAlbumIndex(touchedPage.displayMode);
                }

                // If the header consumes the event, the gesture ends here and all drag state is
                // cleared.
                if (touchedPage.header.handleTouch(controller.context, touchedPage, event, controller.isEditingState())) {
                    clearDragState();
                    return true;
                }
            } else if (controller.isHeaderEditing()) {
                controller.finishSession(true, false);
            }
        } else {
            if (controller.isHeaderEditing()) {
                controller.finishSession(true, false);
            }

            headerTouched = false;
        }

        // Item gestures need a zoom of at least 1.0; below that only the final scroll handling
        // runs.
        if (controller.getZoomLevel() >= 1.0F) {
            // The touched item is fixed once per gesture, using the midpoint for two fingers.
            if (this.targetIndex == -1) {
                if (pointerCount == 1) {
                    this.targetIndex = controller.findItemAt(this.activeIndex, (int) x1, (int) y1);
                } else if (pointerCount > 1) {
                    int cx = (int) ((x1 + x2) / 2.0F);
                    int cy = (int) ((y1 + y2) / 2.0F);
                    this.targetIndex = controller.findItemAt(this.activeIndex, cx, cy);
                }
            }

            // In editing state two the focused item, taken from the pending page and current item
            // index, has resize handles that are tested before normal item gestures.
            if (controller.isEditingState() && controller.isStateTwo()) {
                int focusIndex = controller.getPendingIndex();
                AlbumPageLayout focusPage = controller.getAlbum(focusIndex);

                if (focusPage != null) {
                    int albumTop = focusPage.getTopOffset();
                    int itemIndex = controller.currentItemIndex;
                    LayoutItem focusItem = controller.getLayoutOf(focusPage, itemIndex);

                    // Down picks a handle, up commits the resize, and move previews it.
                    switch (action) {
                        case 0:
                            // Only caption, memo, blank and map items have resize handles; other
                            // items skip the handle logic.
                            if (!(focusItem instanceof CaptionOverlay) && !(focusItem instanceof MemoItem) &&
                                    !(focusItem instanceof BlankLayoutItem) && !(focusItem instanceof MapItem)) {
                                break;
                            }

                            this.lastTouchX = x1;
                            this.currentTouchY = y1;

                            // Handle hit zones extend barSize inside the edge and 38 outside it.
                            // For example, with right 600 and barSize 40, x must lie between 560
                            // and 638. Touch y is converted to page coordinates first.
                            if (this.resizeEdge == -1) {
                                int barSize = controller.getBarCount();
                                int scroll = controller.getScrollTop();

                                if (this.lastTouchX > focusItem.right - barSize && this.lastTouchX < focusItem.right + 38 &&
                                        this.currentTouchY + scroll - albumTop > focusItem.bottom - barSize &&
                                        this.currentTouchY + scroll - albumTop < focusItem.bottom + 38) {
                                    this.resizeEdge = 1;
                                } else if (this.lastTouchX > focusItem.right - barSize && this.lastTouchX < focusItem.right + 38 &&
                                        this.currentTouchY + scroll - albumTop > focusItem.getMidY() - 38 &&
                                        this.currentTouchY + scroll - albumTop < focusItem.getMidY() + 38) {
                                    this.resizeEdge = 2;
                                } else if (this.lastTouchX > focusItem.getMidX() - 38 && this.lastTouchX < focusItem.getMidX() + 38 &&
                                        this.currentTouchY + scroll - albumTop > focusItem.bottom - barSize &&
                                        this.currentTouchY + scroll - albumTop < focusItem.bottom + 38) {
                                    this.resizeEdge = 3;
                                } else {
                                    this.resizeEdge = -1;
                                }

                                if (this.resizeEdge != -1) {
                                    controller.setCurrentFlag(true);
                                }
                            }

                            // The resize starts from the current spans and a fresh copy of the
                            // item.
                            this.baseWidth = focusItem.rowSpan;
                            this.baseHeight = focusItem.colSpan;
                            this.dragItem = focusItem.copy();
                            controller.showOverlay();
                            this.dragBounds = focusItem.getCellBounds();
                            break;
                        case 1:
                            // An up with no handle held falls through to normal item handling.
                            if (this.resizeEdge != 1 && this.resizeEdge != 2 && this.resizeEdge != 3) {
                                break;
                            }

                            this.resizeEdge = -1;
                            // Commits through the posted move runnable, then keeps editing state
                            // two for photo, video, blank and memo items and ends editing for the
                            // rest.
                            scheduleSwap(focusPage, focusItem, this.dragItem);

                            if (focusItem instanceof PhotoItem || focusItem instanceof VideoItem ||
                                    focusItem instanceof BlankLayoutItem || focusItem instanceof MemoItem) {
                                controller.setStateTwo();
                            } else {
                                controller.finishEditing(false);
                            }

                            // Map and video items redraw after a resize, and maps rebuild at their
                            // new size only when the spans really changed.
                            if (focusItem instanceof MapItem || focusItem instanceof VideoItem) {
                                focusItem.invalidate();

                                if (focusItem instanceof MapItem) {
                                    ((MapItem) focusItem).prepareMap((Main) controller.context, focusPage, this.scaleChanged);
                                    this.scaleChanged = false;
                                }
                            }

                            controller.showFirstTimeHint(8, 0, 0);
                            controller.setCurrentFlag(false);
                            return true;
                        case 2: {
                            // Moving without a handle held ends editing, then falls through to
                            // normal item handling.
                            if (this.resizeEdge != 1 && this.resizeEdge != 2 && this.resizeEdge != 3) {
                                controller.finishEditing(false);
                                break;
                            }

                            controller.refreshFocusedView();
                            focusItem.prepare();
                            // The ratio is the finger's current distance from the item's left or
                            // top over the distance at ACTION_DOWN. For example, left 100, down at
                            // x 400 and now at x 550 give 450/300 = 1.5.
                            float diffX = (x1 - this.dragItem.left) * 1.0F /
                                    (this.lastTouchX - this.dragItem.left);
                            float diffY = (controller.getScrollTop() + y1 - albumTop - this.dragItem.top) * 1.0F /
                                    (this.currentTouchY + controller.getScrollTop() - albumTop - this.dragItem.top);
                            float newScaleX = 1.0F;
                            float newScaleY = 1.0F;

                            // The vertical ratio scales rowSpan and the horizontal ratio scales
                            // colSpan; the corner scales both, the right edge only colSpan and the
                            // bottom edge only rowSpan.
                            switch (this.resizeEdge) {
                                case 1:
                                    newScaleX = this.baseWidth * diffY;
                                    newScaleY = this.baseHeight * diffX;
                                    break;
                                case 2:
                                    newScaleX = this.baseWidth;
                                    newScaleY = this.baseHeight * diffX;
                                    break;
                                case 3:
                                    newScaleX = this.baseWidth * diffY;
                                    newScaleY = this.baseHeight;
                                    break;
                                default:
                                    break;
                            }

                            // Spans never shrink below one cell.
                            if (newScaleX < 1.0F) newScaleX = 1.0F;
                            if (newScaleY < 1.0F) newScaleY = 1.0F;

                            if (!(focusItem instanceof CaptionOverlay) && !(focusItem instanceof MemoItem) &&
                                    !(focusItem instanceof BlankLayoutItem) && !(focusItem instanceof MapItem)) {
                                break;
                            }

                            // Preview geometry: the width comes from the colSpan-based scale and
                            // the height from the rowSpan-based scale, both through
                            // getScaledWidth, and it is applied to the drag copy on every move.
                            int rightEdge = (int) (this.dragItem.left + controller.getScaledWidth(newScaleY));
                            int bottomEdge = (int) (this.dragItem.top + controller.getScaledWidth(newScaleX));
                            float[] bounds2 = new float[]{this.dragItem.left, this.dragItem.top,
                                    rightEdge, bottomEdge};
                            controller.applyItemArray(focusPage, this.dragItem, bounds2, false, false);

                            // rowSpan is clamped to 1..6 and colSpan to the columns left after the
                            // item's column; the page is only relaid out when a clamped value
                            // differs from the last committed one, which avoids a relayout on
                            // every move.
                            if (this.scaleIndexX != controller.clampToItem(newScaleX, 1, 6, this.dragItem, true) ||
                                    this.scaleIndexY != controller.clampToItem(newScaleY, 1, controller.pagesPerRow - this.dragItem.col, this.dragItem, false)) {
                                this.scaleChanged = true;
                                this.scaleIndexX = controller.clampToItem(newScaleX, 1, 6, this.dragItem, true);
                                this.scaleIndexY = controller.clampToItem(newScaleY, 1, controller.pagesPerRow - this.dragItem.col, this.dragItem, false);
                                focusItem.rowSpan = this.scaleIndexX;
                                focusItem.colSpan = this.scaleIndexY;

                                // Memo items are reset before the refresh; memo and blank
                                // refreshes skip one refresh step that other items perform.
                                if (focusItem instanceof MemoItem || focusItem instanceof BlankLayoutItem) {
                                    if (focusItem instanceof MemoItem) {
                                        controller.resetItem(focusItem);
                                    }

                                    controller.refreshRangeWithIndex(focusPage, itemIndex, true, false, true, 2);
                                } else {
                                    controller.refreshRangeWithIndex(focusPage, itemIndex, true, true, true, 2);
                                }

                                focusPage.markDirty();
                                focusPage.updatePagingLines();
                                // Schedules the delayed step for this resize so the page can
                                // settle after the new spans.
                                scheduleLongPress(focusPage, focusItem);

                                if (focusItem instanceof CaptionOverlay) {
                                    if (focusItem instanceof PhotoItem) {
                                        ((PhotoItem) focusItem).refreshThumbnail(focusPage);
                                    }

                                    ((CaptionOverlay) focusItem).resetCaption(focusPage);
                                    ((CaptionOverlay) focusItem).onLayoutChanged(focusPage);
                                }
                            }

                            // The preview is redrawn on every move, whether or not the spans
                            // changed.
                            controller.drawItem(focusPage, this.dragItem, true);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            AlbumPageLayout page = controller.getAlbum(this.activeIndex);

            // Normal item handling runs for a valid item on the page, or for a touch on empty
            // space while selecting; any other touch ends editing below.
            if (this.targetIndex >= 0 && this.targetIndex < controller.countOf(page)
                    || controller.isSelectingState() && this.targetIndex < 0) {
                switch (action) {
                    // Down records the start point and scroll, resets the move distance, and posts
                    // the long press.
                    case 0:
                        this.lastTouchX = x1;
                        this.currentTouchY = y1;
                        this.downX = x1;
                        this.downY = y1;
                        this.touchScrollOffset = controller.getScrollTop();
                        this.maxMoveDistance = 0.0F;

                        // With a handle held, the item is left alone so the resize code keeps it.
                        if (this.resizeEdge == -1) {
                            if (controller.currentItemIndex == this.targetIndex) {
                                // Touching the item already focused in state two releases it and
                                // either animates its caption when the caption is hit, or
                                // refreshes the previous selection's caption and reloads blank
                                // items.
                                if (controller.isStateTwo()) {
                                    LayoutItem item = controller.getLayoutOf(page, this.targetIndex);
                                    item.release();
                                    controller.resumeOverlay();

                                    if (item instanceof CaptionOverlay &&
                                            ((CaptionOverlay) item).hitTest(page, x1, y1)) {
                                        controller.refreshCaption(page, item, false);
                                        ((CaptionOverlay) item).animateCaption(page);
                                    } else {
                                        AlbumPageLayout previous = controller.getCurrentAlbumPage();
                                        LayoutItem selected = controller.getCurrentItem();
                                        controller.refreshCaption(previous, selected, true);

                                        if (item instanceof BlankLayoutItem) {
                                            App.dataCache.clearViews();
                                            item.reload();
                                        }
                                    }

                                    controller.handler.postDelayed(this.longPressRunnable, this.longPressDelay);
                                    controller.refreshFocusedView();
                                } else if (!controller.isStateFive()) {
                                    controller.handler.postDelayed(this.longPressRunnable, this.longPressDelay);
                                    controller.refreshFocusedView();
                                }
                            } else {
                                if (controller.isMemoEditing()) {
                                    controller.toggleSelectedItem(true);
                                }

                                if (controller.isCaptionEditing()) {
                                    controller.applyZoomFlag(true);
                                }

                                controller.finishEditing(false);
                                controller.handler.postDelayed(this.longPressRunnable, this.longPressDelay);
                                controller.refreshFocusedView();
                            }

                            // Each gesture on an item starts from its current spans and a fresh
                            // copy.
                            if (this.targetIndex >= 0) {
                                this.baseWidth = controller.getLayoutOf(page, this.targetIndex).rowSpan;
                                this.baseHeight = controller.getLayoutOf(page, this.targetIndex).colSpan;
                                this.dragItem = controller.getLayoutOf(page, this.targetIndex).copy();
                            }
                        }

                        // A second finger at down cancels the long press at once.
                        if (pointerCount > 1) {
                            controller.handler.removeCallbacks(this.longPressRunnable);
                        }
                        break;
                    case 1: {
                        // Squared distance from the down point, so no square root is needed when
                        // comparing with slop squared.
                        float moveDistSq = (y1 - this.currentTouchY) * (y1 - this.currentTouchY) + (x1 - this.lastTouchX) * (x1 - this.lastTouchX);

                        if (moveDistSq > this.maxMoveDistance) {
                            this.maxMoveDistance = moveDistSq;
                        }

                        // A busy controller that is not in state three, outside editing state two,
                        // is in the middle of a lifted drag: releasing drops the item back into
                        // its final place.
                        if (!controller.isNotBusy() && !controller.isStateThree()
                                && (!controller.isEditingState() || !controller.isStateTwo())) {
                            if (controller.isStateOne()) {
                                LayoutItem item = controller.getLayoutOf(page, this.targetIndex);

                                if (item instanceof CalendarLayoutItem) {
                                    ((CalendarLayoutItem) item).attachActivity((Main) controller.context, page);
                                } else if (item instanceof MapItem) {
                                    item.setState(false, true, -1);
                                    ((MapItem) item).prepareMap((Main) controller.context, page, false);
                                }

                                // The item's explicit bounds, when set, take precedence over its
                                // rectangle as the drop destination.
                                float[] frame = item.getRect();

                                if (item.bounds != null) {
                                    frame = item.bounds;
                                }

                                drawItemWithTransform(frame[0], frame[1] + page.getTopOffset() - controller.getScrollTop(),
                                        frame[2], frame[3] + page.getTopOffset() - controller.getScrollTop(),
                                        new FinishCallback(this), item.getCropRect(), item.getFrameStyle());

                                // After a drag that moved items, the whole page is refreshed from
                                // item 0.
                                if (this.layoutMoved) {
                                    controller.refreshRangeWithIndex(page, 0, true, true, true, 3);
                                }

                                return true;
                            }
                        } else if (this.maxMoveDistance < controller.scrollController.touchSlop * controller.scrollController.touchSlop) {
                            controller.currentAlbumIndex = this.activeIndex;
                            controller.currentItemIndex = this.targetIndex;

                            // In editing state the first tap switches to state three and posts a
                            // 350 ms delayed switch, and the next tap applies the item action
                            // directly.
                            if (controller.isEditingState()) {
                                App.layoutController.hideProgress();

                                // firstTap flips on each tap, so taps alternate between the
                                // delayed switch and the direct action.
                                if (this.firstTap) {
                                    this.firstTap = false;
                                    controller.setStateThree();
                                    controller.handler.postDelayed(new DelayedSwitchRunnable(this, x1, y1), 350L);
                                } else {
                                    this.firstTap = true;
                                    controller.setPendingIndex(this.activeIndex);
                                    controller.setPendingSubIndex(this.targetIndex);
                                    this.applyItemAction(this.activeIndex, this.targetIndex);
                                }
                            } else if (controller.isSelectingState() && this.tapEnabled) {
                                controller.handleItemTap(page, this.targetIndex, x1, y1);
                            }
                        }

                        // Release of a two-finger gesture: a photo resize animates back with
                        // ResetCallback, and in selecting state the pinch decides the page zoom.
                        if (this.touchPointerCount == 2) {
                            this.touchPointerCount = 0;

                            // The resized item is animated from the drag copy to its final bounds.
                            if (this.pinchResizeEnabled) {
                                LayoutItem selected = controller.getLayoutOf(page, this.targetIndex);
                                float[] frame = selected.getRect();

                                if (selected.bounds != null) {
                                    frame = selected.bounds;
                                }

                                drawItemWithTransform(frame[0], frame[1] + page.getTopOffset() - controller.getScrollTop(),
                                        frame[2], frame[3] + page.getTopOffset() - controller.getScrollTop(),
                                        new ResetCallback(this), selected.getCropRect(), selected.getFrameStyle());
                            } else if (controller.isSelectingState()) {
                                // The zoom focus is the midpoint of the pointer positions recorded
                                // on the last multi-touch move.
                                float startMidX = (this.pinchStartX1 + this.pinchStartX2) / 2.0F;
                                float startMidY = (this.pinchStartY1 + this.pinchStartY2) / 2.0F;
                                int offsetX = 0;

                                if (1.5F > 1.0F) {
                                    // At 1.5× the horizontal scroll range is a third of the view
                                    // width; for example, 1080 gives 360.
                                    offsetX = (int) (controller.getViewWidth() * (1.5F - 1.0F) / 1.5F);
                                }

                                int maxOffsetY = (int) (controller.computeContentHeight() - controller.getTopPadding() -
                                        controller.getViewHeight() / 1.5F);
                                // Scroll shift that keeps the pinch centre still: a third of its
                                // y, so a centre at 900 adds 300.
                                int scrollYDiff = (int) (startMidY * (1.5F - 1.0F) / 1.5F);

                                // Zoom changes only past the 1.38 ratio either way; anything in
                                // between leaves the zoom unchanged.
                                if (this.pinchLastDistance >= this.pinchStartDistance * 1.38F) {
                                    controller.setZoom(1.5F);
                                    int scrollY = scrollYDiff + controller.getScrollTop();
                                    int scrollX = Math.max(0, Math.min(offsetX, (int) (startMidX * (1.5F - 1.0F) / 1.5F)));
                                    scrollY = Math.max(0, Math.min(maxOffsetY, scrollY));
                                    controller.scrollController.scrollToPosition(scrollX, scrollY, true);
                                    controller.syncScroll();
                                    controller.setGlPaused(false);
                                } else if (this.pinchLastDistance <= this.pinchStartDistance / 1.38F) {
                                    controller.setZoom(1.0F);
                                    int scrollY = Math.max(0, Math.min(maxOffsetY, controller.getScrollTop() - scrollYDiff));
                                    controller.scrollController.scrollToPosition(0, scrollY, true);
                                    controller.resetZoom(0);
                                    controller.setGlPaused(true);
                                }

                                // Both distances are set to -1 once the pinch has been used.
                                this.pinchStartDistance = -1.0F;
                                this.pinchLastDistance = -1.0F;
                            }

                            return true;
                        }

                        // A plain release ends the gesture and stops any auto-scroll.
                        clearDragState();
                        controller.stopAutoScroll();
                        break;
                    }
                    case 2: {
                        // Moving beyond slop on either axis from the down point cancels the
                        // pending long press.
                        if (Math.abs(x1 - this.lastTouchX) > App.layoutController.scrollController.touchSlop
                                || Math.abs(y1 - this.currentTouchY) > App.layoutController.scrollController.touchSlop) {
                            controller.handler.removeCallbacks(this.longPressRunnable);
                        }

                        // On the first move with two fingers, the item is picked again at the
                        // midpoint and the long press is cancelled.
                        if (this.touchPointerCount <= 1 && pointerCount > 1) {
                            int cx = (int) ((x1 + x2) / 2.0F);
                            int cy = (int) ((y1 + y2) / 2.0F);
                            this.targetIndex = controller.findItemAt(this.activeIndex, cx, cy);
                            controller.handler.removeCallbacks(this.longPressRunnable);
                            // Two fingers on a photo in edit mode resize it; elsewhere they zoom on release.
                            this.pinchResizeEnabled = controller.isEditingState() && controller.getLayoutOf(page, this.targetIndex) instanceof PhotoItem;

                            if (this.pinchResizeEnabled) {
                                LayoutItem selected = controller.getLayoutOf(page, this.targetIndex);

                                if (selected != null) {
                                    this.dragItem = selected.copy();
                                    this.baseWidth = selected.rowSpan;
                                    this.baseHeight = selected.colSpan;

                                    if (controller.isEditingState() && selected instanceof PhotoItem) {
                                        updateItemDisplay(false);
                                    }
                                }
                            } else {
                                // A zoom pinch records its starting finger distance once.
                                this.pinchStartDistance = LayoutItem.getPinchDistance(x1, y1, x2, y2);
                            }
                        }

                        // Once the count reaches 2 it stays there until release, so a finger
                        // lifted mid-gesture still ends as a two-finger gesture.
                        if (this.touchPointerCount < 2) {
                            this.touchPointerCount = pointerCount;
                        }

                        // Single-finger moves in editing with no handle held: controller state 1
                        // drags the lifted item, and state 5 moves a photo within its frame.
                        if (controller.isEditingState() && pointerCount == 1 && this.resizeEdge == -1) {
                            LayoutItem item = controller.getLayoutOf(page, this.targetIndex);

                            switch (controller.state) {
                                case 1:
                                    // Dragging needs the item and a finished scroller. The drag
                                    // copy is sized to zoomFactor times the item and offset by the
                                    // finger delta plus the scroll change since down. For example,
                                    // moving 50 up while scroll goes from 1000 to 1200 gives +150.
                                    if (item != null && controller.isEditingState() && controller.scrollController.isFinished()) {
                                        int scrollNow = controller.getScrollTop();
                                        finishDrag(true, true, false);
                                        item.prepare();
                                        // Without the scroll term, auto-scrolling would leave the
                                        // item behind the finger.
                                        this.dragItem.resize(this.zoomFactor * item.getWidth(), this.zoomFactor * item.getHeight(),
                                                x1 - this.lastTouchX, y1 - this.currentTouchY + scrollNow - this.touchScrollOffset);
                                        int scroll = 0;
                                        float distFromLast = y1 - this.lastTouchY;
                                        int yDiff = (int) this.dragItem.top + page.getTopOffset() - scrollNow;
                                        int yDiffEnd = (int) this.dragItem.bottom + page.getTopOffset() - scrollNow - controller.getViewHeight();
                                        int swapIdx;

                                        // Direction comes from the previous move's y; an upward
                                        // drag auto-scrolls only when the item's top is off screen
                                        // and the finger moves up faster than 168, by a third of
                                        // the overhang, so a top at -90 scrolls -30.
                                        if (distFromLast < 0.0F) {
                                            if (yDiff < 0 && velY < -168) {
                                                scroll = yDiff / 3;
                                            }

                                            // A top above the page means the item should move to
                                            // the page above.
                                            if (this.dragItem.top < 0.0F) {
                                                swapIdx = -1;
                                            } else {
                                                swapIdx = 0;
                                            }
                                        } else if (distFromLast > 0.0F) {
                                            // The downward case mirrors this: the bottom below the
                                            // view with speed over 168 scrolls, and a bottom past
                                            // the page content plus halfMargin targets the page
                                            // below.
                                            if (yDiffEnd > 0 && velY > 168) {
                                                scroll = yDiffEnd / 3;
                                            }

                                            // halfMargin gives a tolerance before the item crosses
                                            // to the next page.
                                            if (this.dragItem.bottom > page.getContentHeight() + controller.halfMargin) {
                                                swapIdx = 1;
                                            } else {
                                                swapIdx = 0;
                                            }
                                        } else {
                                            swapIdx = 0;
                                        }

                                        this.lastTouchY = y1;
                                        updateItemDisplay(true);
                                        boolean doRefresh;

                                        // Re-evaluate the drop position only after a noticeable move or while auto-scrolling
                                        if (Math.sqrt(Math.pow(x1 - this.lastDragX, 2.0) + Math.pow(y1 - this.lastDragY, 2.0)) > 28.0
                                                || scroll != 0) {
                                            this.lastDragX = x1;
                                            this.lastDragY = y1;
                                            // Snapping is done without the layout update while
                                            // auto-scrolling, only when scroll is 0.
                                            int targetIdx = controller.snapItemAt(page, this.targetIndex, this.dragItem, scroll == 0, true);

                                            if (this.targetIndex != targetIdx) {
                                                this.layoutMoved = true;
                                                this.targetIndex = targetIdx;
                                            }

                                            // Cross-page move: the new page comes from the finger
                                            // position and is used only if it differs from the
                                            // current page, is ready and holds fewer than 250
                                            // layouts.
                                            if (swapIdx != 0) {
                                                this.layoutMoved = true;
                                                int oldIdx = this.activeIndex;
                                                int newIdx = findPageAt(x1, y1);

                                                // Otherwise the move refreshes normally on the same
                                                // page.
                                                if (newIdx >= 0 && newIdx != oldIdx) {
                                                    AlbumPageLayout targetPage = controller.getAlbum(newIdx);

                                                    // A page that is not ready or is full stops
                                                    // auto-scroll and blocks the refresh below.
                                                    if (targetPage.isReady() && targetPage.getLayoutCount() < 250) {
                                                        boolean isDragActive = controller.isEditingState();
                                                        this.activeIndex = newIdx;
                                                        AlbumPageLayout sourcePage = controller.getAlbum(oldIdx);
                                                        // Sum of page heights between the two pages, used to
                                                        // rebase the drag copy into the new page's
                                                        // coordinates.
                                                        int heightBetween = sumItemHeights(newIdx, oldIdx);

                                                        // Moving up, the copy's negative top becomes
                                                        // relative to the upper page; for example, -150 plus
                                                        // 1200 is 1050.
                                                        if (swapIdx == -1) {
                                                            this.dragItem.move(0, heightBetween);
                                                        }

                                                        // Resets the source page's times before its item
                                                        // leaves.
                                                        sourcePage.resetTimes();

                                                        // Relocates the item's files: a bitmap inside the
                                                        // source album's Photo folder is registered as a
                                                        // move target, and each path tag is pointed at the
                                                        // file in the target album if it exists there,
                                                        // otherwise in the source. Any failure skips the
                                                        // rest of the relocation, but the move still goes
                                                        // ahead.
                                                        try {
                                                            String p = item.displayItem.getBitmap().getPath();
                                                            String dp = App.lifeImageDir + "/Albums/" + Album.sanitizeFileName(sourcePage.album.getAlbumName()) + "/Photo/";
                                                            String pn = item.displayItem.getBitmap().getFileName();

                                                            // Only files already under the source album are
                                                            // registered for moving.
                                                            if (p.indexOf(dp) >= 0) {
                                                                sourcePage.album.addMoveTarget("Photo/" + pn);
                                                            }

                                                            String n = item.displayItem.getTag();

                                                            // Tags can hold several marked path segments, which
                                                            // are read in order.
                                                            if (n != null) {
                                                                int iTail = 0;

                                                                while (true) {
                                                                    // Each search starts after the previous closing
                                                                    // marker, so segments never overlap.
                                                                    int iHead = n.indexOf("\u3008path\u3009", iTail);

                                                                    if (iHead < 0) {
                                                                        break;
                                                                    }

                                                                    iTail = n.indexOf("\u3008/path\u3009", iHead + 1);

                                                                    if (iTail < 0) {
                                                                        break;
                                                                    }

                                                                    // Skips the six characters of the opening marker to
                                                                    // reach the path text.
                                                                    iHead += 6;
                                                                    String s2 = n.substring(iHead, iTail);

                                                                    if (s2 != null) {
                                                                        String trimmed = s2.trim();

                                                                        // Only album-relative paths or paths under the
                                                                        // source album are rewritten; the part from the last
                                                                        // "Photo/" becomes the relative name.
                                                                        if (trimmed.indexOf("Photo/") == 0 || trimmed.indexOf(dp) == 0) {
                                                                            String relative = trimmed.substring(trimmed.lastIndexOf("Photo/"));
                                                                            boolean inSource = false;
                                                                            String sourcePath = App.lifeImageDir + "/Albums/" + Album.sanitizeFileName(sourcePage.album.getAlbumName())
                                                                                    + "/Photo/" + relative.substring(6);

                                                                            // The source check both registers the move and
                                                                            // decides which path is used; for example,
                                                                            // "Photo/a.jpg" resolves to that file name inside
                                                                            // each album's Photo folder.
                                                                            if (new File(sourcePath).exists()) {
                                                                                inSource = true;
                                                                                sourcePage.album.addMoveTarget(relative);
                                                                            }

                                                                            // The target album's copy is preferred when it
                                                                            // exists.
                                                                            String targetPath = App.lifeImageDir + "/Albums/" + Album.sanitizeFileName(targetPage.album.getAlbumName())
                                                                                    + "/Photo/" + relative.substring(6);
                                                                            boolean inTarget = new File(targetPath).exists();

                                                                            // An item whose file exists in neither album keeps
                                                                            // its paths.
                                                                            if (inTarget || inSource) {
                                                                                if (item instanceof PhotoItem) {
                                                                                    ((PhotoItem) item).setPath(inTarget ? targetPath : sourcePath);
                                                                                } else if (item instanceof VideoItem) {
                                                                                    ((VideoItem) item).setPath(inTarget ? targetPath : sourcePath);
                                                                                }

                                                                                item.objInfo.setPath(inTarget ? targetPath : sourcePath);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } catch (Throwable ignored) {
                                                        }

                                                        // The item leaves the source page with its GL view,
                                                        // and the source page relays out before the target
                                                        // offsets are computed.
                                                        sourcePage.removeLayout(item);
                                                        item.refresh();
                                                        co.torvalor.display.PhotoItem movedLayer = controller.takeItemView(sourcePage, item);
                                                        controller.setAlbumItems(sourcePage, true, true, true, false, isDragActive);
                                                        sourcePage.updatePagingLines();
                                                        // Recomputed after the relayout, because the source
                                                        // page's height may have changed.
                                                        int heightAfter = sumItemHeights(newIdx, oldIdx);

                                                        // Moving down, the layer is lifted by the new
                                                        // distance; moving up, it sits so that its bottom
                                                        // meets the page boundary. It is then clamped to
                                                        // zero.
                                                        if (swapIdx == 1) {
                                                            movedLayer.y -= heightAfter;
                                                        } else if (swapIdx == -1) {
                                                            movedLayer.y = heightBetween - movedLayer.height;
                                                        }

                                                        // A layer is never placed above its page's top.
                                                        if (movedLayer.y < 0) {
                                                            movedLayer.y = 0;
                                                        }

                                                        // Appended to the target page with its view; only
                                                        // the last three layouts are refreshed.
                                                        targetPage.addLayout(item);
                                                        controller.attachItemView(targetPage, item, movedLayer);
                                                        controller.refreshRangeWithIndex(targetPage,
                                                                Math.max(0, targetPage.getLayoutCount() - 3), true, false, false, 3);
                                                        sourcePage.markDirty();
                                                        targetPage.markDirty();
                                                        targetPage.updatePagingLines();
                                                        // The moved item is the last one on the target page,
                                                        // so the drag keeps following it.
                                                        this.targetIndex = targetPage.getLayoutCount() - 1;
                                                        controller.updateGl();

                                                        // Moving down rebases the drag copy by the height
                                                        // after the relayout.
                                                        if (swapIdx == 1) {
                                                            this.dragItem.move(0, -heightAfter);
                                                        }

                                                        // Paths are localized for the target album before
                                                        // the item reloads.
                                                        App.displayController.localizeAlbumPaths(targetPage.album.getAlbumName());
                                                        item.reload();
                                                        doRefresh = true;
                                                    } else {
                                                        // A blocked move cancels auto-scroll so the drag
                                                        // stops at the page edge.
                                                        controller.stopAutoScroll();
                                                        doRefresh = false;
                                                    }
                                                } else {
                                                    doRefresh = true;
                                                }
                                            } else {
                                                doRefresh = true;
                                            }
                                        } else {
                                            doRefresh = true;
                                        }

                                        // Auto-scroll applies only when a scroll was computed and
                                        // the move was not blocked.
                                        if (scroll != 0 && doRefresh) {
                                            controller.applyTiming(scroll < 0, scroll);
                                        }

                                        // Auto-scroll stops when the item is fully on screen, or
                                        // when the speed points away from the edge that is off
                                        // screen.
                                        if (yDiff > 0 && yDiffEnd < 0) {
                                            controller.stopAutoScroll();
                                        }

                                        if (velY < -168 && yDiffEnd > 0) {
                                            controller.stopAutoScroll();
                                        }

                                        if (velY > 168 && yDiff < 0) {
                                            controller.stopAutoScroll();
                                        }

                                        // A drag never reaches the scroll controller, so the page
                                        // does not pan under the finger.
                                        return false;
                                    }
                                    break;
                                case 5:
                                    // State 5 moves a photo by the change since the last event,
                                    // advancing the reference point each time.
                                    if (item instanceof PhotoItem) {
                                        int diffX = (int) (x1 - this.downX);
                                        int diffY = (int) (y1 - this.downY);
                                        this.downX = x1;
                                        this.downY = y1;
                                        item.move(diffX, diffY);

                                        // The page is marked dirty only when both axes moved.
                                        if (diffX != 0 && diffY != 0) {
                                            page.markDirty();
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (pointerCount > 1) {
                            // Outside editing, two fingers only record the pinch for the zoom
                            // decision on release and stop scrolling.
                            if (!controller.isEditingState()) {
                                controller.abortScroll();
                                this.pinchLastDistance = LayoutItem.getPinchDistance(x1, y1, x2, y2);
                                this.pinchStartX1 = x1;
                                this.pinchStartY1 = y1;
                                this.pinchStartX2 = x2;
                                this.pinchStartY2 = y2;
                                return false;
                            }

                            controller.abortScroll();

                            if (this.targetIndex >= 0 && this.targetIndex < controller.countOf(page)) {
                                LayoutItem item = controller.getLayoutOf(page, this.targetIndex);

                                if (item instanceof PhotoItem) {
                                    controller.showOverlay();
                                    finishDrag(true, true, true);

                                    // Photo pinch: the spans scale by the finger distance ratio,
                                    // with a floor of 1, and the preview is capped at pagesPerRow
                                    // + 0.1 columns and 6.1 rows.
                                    if (this.pinchResizeEnabled) {
                                        item.prepare();
                                        // The rowSpan-based value is named scaleY and the
                                        // colSpan-based one scaleX here, the reverse of the
                                        // edge-resize code.
                                        float scale = this.dragItem.getScaleFor(x1, y1, x2, y2);
                                        float scaleY = this.baseWidth * scale;

                                        if (scaleY < 1.0F) {
                                            scaleY = 1.0F;
                                        }

                                        float scaleX = this.baseHeight * scale;

                                        if (scaleX < 1.0F) {
                                            scaleX = 1.0F;
                                        }

                                        // For example, rowSpan 2 with a scale of 1.6 passes 3.2 to
                                        // the clamp, which uses the range 1..6.
                                        this.dragItem.setBounds(
                                                controller.pageWidth,
                                                controller.pageGap,
                                                Math.min(scaleX, controller.pagesPerRow + 0.1),
                                                Math.min(scaleY, 6.1),
                                                0.0F, 0.0F);
                                        updateItemDisplay(true);
                                        this.targetIndex = controller.snapItemAt(page, this.targetIndex, this.dragItem, false, true);

                                        // As in edge resizing, the layout is committed only when a
                                        // clamped span changes; here colSpan may use the full row
                                        // width.
                                        if (this.scaleIndexX != controller.clampToItem(scaleY, 1, 6, this.dragItem, true) ||
                                                this.scaleIndexY != controller.clampToItem(scaleX, 1, controller.pagesPerRow, this.dragItem, false)) {
                                            this.scaleIndexX = controller.clampToItem(scaleY, 1, 6, this.dragItem, true);
                                            this.scaleIndexY = controller.clampToItem(scaleX, 1, controller.pagesPerRow, this.dragItem, false);
                                            item.rowSpan = this.scaleIndexX;
                                            item.colSpan = this.scaleIndexY;
                                            controller.refreshRangeWithIndex(page, this.targetIndex, true, true, true, 2);
                                            page.markDirty();
                                            page.updatePagingLines();
                                            controller.notifyLayout();

                                            if (item instanceof CaptionOverlay) {
                                                ((CaptionOverlay) item).onLayoutChanged(page);

                                                if (item instanceof PhotoItem) {
                                                    ((PhotoItem) item).refreshThumbnail(page);
                                                }
                                            }
                                        }
                                    }

                                    // Pinch resize consumes the move, so nothing scrolls.
                                    return false;
                                }
                            }
                        }

                        // Every move widens the largest distance, so a release after a wandering
                        // finger is not taken as a tap.
                        float moveDistSq2 = (y1 - this.currentTouchY) * (y1 - this.currentTouchY) + (x1 - this.lastTouchX) * (x1 - this.lastTouchX);

                        if (moveDistSq2 > this.maxMoveDistance) {
                            this.maxMoveDistance = moveDistSq2;
                        }
                        break;
                    }
                    // Any other action, such as cancel or a secondary pointer event, ends editing
                    // unless in state 5, and reports release unless the gesture was two-finger.
                    default:
                        if (!controller.isStateFive()) {
                            controller.finishEditing(false);
                        }

                        if (this.touchPointerCount < 2) {
                            controller.onReleased();
                        }

                        controller.stopAutoScroll();
                        break;
                }
            } else {
                // A touch on no item commits open edits, and when no handle is held, closes the
                // drag and ends editing.
                if (controller.isMemoEditing()) {
                    controller.toggleSelectedItem(true);
                }

                if (controller.isCaptionEditing()) {
                    controller.applyZoomFlag(true);
                }

                // A header touch keeps the overlay open because the header already handled it.
                if (this.resizeEdge == -1) {
                    if (!headerTouched) {
                        finishDrag(true, true, true);
                    }

                    controller.finishEditing(false);
                }

                clearDragState();
            }
        }

        // Single-finger touches on an idle controller clear the selection outside states five and
        // three and memo editing, then go to the scroll controller.
        if (controller.isNotBusy() && pointerCount <= 1 && this.touchPointerCount <= 1) {
            if (!controller.isStateFive() && !controller.isStateThree() && !controller.isMemoEditing()) {
                // ACTION_DOWN refreshes the current caption and closes without saving; other
                // actions save.
                if (action == 0) {
                    AlbumPageLayout tapped = controller.getAlbum(controller.currentAlbumIndex);
                    controller.refreshCaption(tapped, controller.getLayoutAt(controller.currentAlbumIndex, controller.currentItemIndex), true);
                    finishDrag(false, true, true);
                } else {
                    // A header touch skips saving except on release.
                    if (!headerTouched || action == 1) {
                        finishDrag(true, true, true);
                    }

                    App.dataCache.clearViews();
                }
            }

            // Without a scroller or an event the touch counts as handled.
            return controller.scrollController != null && event != null
                    ? controller.scrollController.onTouchEvent(event, velX, velY) : true;
        }

        // A busy controller or a multi-touch gesture consumes the event.
        return true;
    }

    /**
     * Lifts the touched item into a drag: the copy is placed over it, enlarged by zoomFactor and
     * animated, so a 300×200 item becomes 324×216; it then sets the controller's state-one flag.
     * Nothing happens while a caption is being edited.
     */
    void onLongPress() {
        if (!controller.isCaptionEditing()) {
            controller.notifyRefresh();
            this.layoutMoved = false;

            // Needs editing state and a real item at the gesture's page and index.
            if (controller.isEditingState() && this.dragItem != null) {
                LayoutItem layer = controller.getLayoutAt(this.activeIndex, this.targetIndex);

                if (layer != null) {
                    // The enlarged size is computed before a blank item is prepared and reset.
                    float w = layer.getWidth() * this.zoomFactor;
                    float h = layer.getHeight() * this.zoomFactor;

                    if (layer instanceof BlankLayoutItem) {
                        layer.prepare();
                        ((BlankLayoutItem) layer).resetLayout();
                    }

                    // The copy starts at the item's exact rectangle, so the animation begins
                    // without a jump.
                    this.dragItem.setRect((int) layer.left, (int) layer.top, (int) layer.right, (int) layer.bottom);
                    this.dragItem.resize(w, h, 0.0F, 0.0F);
                    animateBetween(layer, this.dragItem);
                    finishDrag(true, true, true);
                    controller.setCurrentFlag(true);
                    // The release and move branches key on this state to drop or drag the item.
                    controller.setStateOne();
                }
            }
        }
    }

    /**
     * Opens the action for a tapped item: photos load into the overlay over their screen
     * rectangle, memos activate, and weather items respond only on tablet layouts.
     */
    public void applyItemAction(int page, int item) {
        AlbumPageLayout pageLayout = controller.getAlbum(page);
        LayoutItem overlayItem = controller.getLayoutOf(pageLayout, item);

        // Other item types only get the overlay shown again.
        if (overlayItem instanceof PhotoItem) {
            int scroll = controller.getScrollTop();
            int[] bounds = overlayItem.getRect(pageLayout, scroll);
            controller.pauseOverlay();
            int topOffset = pageLayout.getTopOffset();
            controller.setOverlayBounds(overlayItem.displayItem, (int) overlayItem.left,
                    (int) overlayItem.top + topOffset - scroll,
                    (int) overlayItem.right,
                    topOffset + (int) overlayItem.bottom - scroll);
            // The photo is loaded with its own crop and frame before the pending edit flag is
            // cleared.
            controller.overlay.loadImageFromRect(overlayItem.displayItem, overlayItem.bitmapKey,
                    bounds, false, false, overlayItem.getCropRect(), overlayItem.getFrameStyle());
            ((PhotoItem) overlayItem).pendingEdit = false;
            controller.setFlag(false);
            App.layoutController.hideProgress();
            App.layoutController.maybeRelayout(bounds[1]);
        } else if (overlayItem instanceof MemoItem) {
            ((MemoItem) overlayItem).activate(pageLayout, item);
        } else if (overlayItem instanceof WeatherItem && LayoutController.isTabletLayout()) {
            ((WeatherItem) overlayItem).onRelease(pageLayout);
        }

        // Runs on every path.
        controller.showOverlay();
    }

    /**
     * Note the argument order: the runnable receives targetB before targetA.
     */
    void scheduleLongPressSwap(AlbumPageLayout page, LayoutItem targetA, LayoutItem targetB) {
        controller.handler.postDelayed(new LayoutMoveRunnable(this, page, targetB, targetA), 48L);
    }

    /**
     * Ends a gesture: it releases the touched item unless it is focused in editing state two,
     * cancels the long press, reports release, and resets the page, item and pointer count.
     */
    void clearDragState() {
        // In editing state two the focused item stays held for the resize handles.
        if ((!controller.isEditingState() || !controller.isStateTwo()) && this.targetIndex >= 0) {
            LayoutItem layer = controller.getLayoutAt(this.activeIndex, this.targetIndex);

            if (layer != null) {
                layer.release();
            }
        }

        // Removing the long press here means no lift can fire after the gesture ends.
        controller.handler.removeCallbacks(this.longPressRunnable);
        controller.onReleased();
        this.activeIndex = -1;
        this.targetIndex = -1;
        this.setTouchPointerCount(0);
    }

    /**
     * Page just below the top of the view, albumSpacing + 10 down.
     */
    int findIndexBelowScroll() {
        return findPageAt(0.0F, controller.albumSpacing + 10);
    }

    /**
     * Ends a toolbar drag: the floating image is dismissed, a flagged item is removed, and any
     * pending action is abandoned with editing ended.
     */
    void cancelDragHint() {
        this.dragView = null;
        App.settings.dismiss();

        // Removal uses the gesture's page and item indices, so these must still be set.
        if (this.needsRefresh) {
            this.needsRefresh = false;
            AlbumPageLayout page = controller.getAlbum(this.activeIndex);
            LayoutItem item = controller.getLayoutOf(page, this.targetIndex);
            controller.removeItemAndRefresh(page, item, false);
        }

        // Abandoning a pending action also clears the gesture and resets the type to 0.
        if (pendingActionType != 0) {
            clearDragState();
            controller.finishEditing(false);
            controller.setCurrentFlag(false);
            pendingActionType = 0;
        }
    }

    /**
     * Runs the action chosen by pendingActionType on the gesture's item: 1 opens a photo layout, 2
     * a video layout, 3 the gallery picker, 4 the memo text editor, and anything else ends
     * editing. Cases 1 and 2 leave the type as it is.
     */
    void performPendingAction() {
        AlbumPageLayout page = controller.getAlbum(this.activeIndex);
        LayoutItem item = controller.getLayoutOf(page, this.targetIndex);

        // Each case clears the gesture itself, because the item's page and index are read first.
        switch (pendingActionType) {
            case 1:
                App.layoutController.hideProgress();
                if (item instanceof PhotoItem) {
                    controller.actionHandler.showLayout(page, item, true);
                }

                clearDragState();
                break;
            case 2:
                App.layoutController.hideProgress();
                if (item instanceof VideoItem) {
                    controller.actionHandler.showLayout(page, item, false);
                }

                clearDragState();
                break;
            // The page and item captured before clearDragState are stored for the gallery result.
            case 3:
                clearDragState();
                controller.visible = true;
                controller.requestCode = Main.albumRequestCode;
                controller.pendingAlbum = page;
                // The item's index, not targetIndex, marks the position for the gallery result.
                controller.pendingPosition = item.index;
                ((Main) controller.context).startActivityForResult(new Intent(controller.context, Gallery.class), Main.albumRequestCode);
                pendingActionType = 0;
                // After 1288 ms the layer step is applied for the same page and item.
                controller.handler.postDelayed(new ApplyLayerRunnable(this, page, item), 1288L);
                break;
            // Memo text opens after 388 ms; other item types only reset the type.
            case 4:
                if (item instanceof MemoItem) {
                    App.layoutController.setCurrentItemIndex(this.targetIndex);
                    controller.handler.postDelayed(new TextLayoutRunnable(this, item, page), 388L);
                    clearDragState();
                }

                pendingActionType = 0;
                break;
            // Unknown types end editing and reset the type.
            default:
                clearDragState();
                controller.finishEditing(false);
                controller.setCurrentFlag(false);
                pendingActionType = 0;
                break;
        }
    }
}

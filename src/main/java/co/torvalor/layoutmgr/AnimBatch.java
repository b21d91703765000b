/*
 * Builds and runs one batch of item-move animations for an album page, starting at a given item
 * index. build() places every item from startIndex onward on the page grid and creates one
 * ViewAnimator per item. It sorts the animators into a pending list and an idle list. The owning
 * TransitionController calls flushPending() on every accepted tick and flushIdle() only on its
 * forced ticks. hasWork() tells the controller when the batch can be dropped.
 */
package co.torvalor.layoutmgr;

import java.util.ArrayList;

class AnimBatch {
    /**
     * Page whose items are animated; hasWork() reports false while this is null.
     */
    AlbumPageLayout context;
    boolean forceRedraw;
    ArrayList idleTasks;
    ArrayList pendingTasks;
    /**
     * Owning controller; build() reaches the layout view and the visibility and change tests
     * through it.
     */
    final TransitionController scheduler;
    int startIndex;
    /**
     * Timestamp shared by every animator in the batch; each step() call receives this same value.
     */
    long time;

    public AnimBatch(TransitionController transitionController, AlbumPageLayout albumPageLayout, int startIndex, long time, boolean forceRedraw) {
        this.scheduler = transitionController;
        this.time = 0L;
        this.context = albumPageLayout;
        this.startIndex = startIndex;
        this.time = time;
        this.forceRedraw = forceRedraw;
    }

    /**
     * Steps the idle animators; a maxItems of zero or less means the whole list.
     */
    void flushIdle(int maxItems) {
        flushList(this.idleTasks, maxItems);
    }

    /**
     * Only the first limit entries are visited, walking from the highest index down. For example,
     * with 10 entries and maxItems 4, indices 3, 2, 1 and 0 are visited; with maxItems -1 all 10
     * are. Walking backwards means a removal never shifts an entry that is still to be visited.
     * The i < list.size() check stops the loop if the list shrinks below i.
     */
    void flushList(ArrayList list, int maxItems) {
        int limit = (maxItems > 0 && list.size() > maxItems) ? maxItems : list.size();
        for (int i = limit - 1; i >= 0 && i < limit && i < list.size(); i--) {
            ViewAnimator animator = (ViewAnimator) list.get(i);
            // An animator that still needs updating is stepped, and finish() is called once a step
            // leaves it with nothing more to do. An animator that no longer needs updating is
            // dropped from the list.
            if (animator.needsUpdate()) {
                animator.step(this.time);
                if (!animator.needsUpdate()) {
                    animator.finish();
                }
            } else {
                list.remove(animator);
            }
        }
    }

    /**
     * True while a page is attached and either list holds at least one animator. Before build()
     * runs, both lists are null and this returns false.
     */
    boolean hasWork() {
        return this.context != null && ((this.pendingTasks != null && this.pendingTasks.size() > 0) || (this.idleTasks != null && this.idleTasks.size() > 0));
    }

    void flushPending() {
        flushList(this.pendingTasks, -1);
    }

    /**
     * Replaces both lists, so any animators from an earlier build are discarded. The loop bound is
     * re-read from the view on every pass.
     */
    void build(int currentY) {
        this.pendingTasks = new ArrayList();
        this.idleTasks = new ArrayList();
        for (int i = this.startIndex; i < this.scheduler.view.countOf(this.context); i++) {
            LayoutItem item = this.scheduler.view.getLayoutOf(this.context, i);
            // The pager is released from startIndex once, just before the first item is placed
            // again, so that the items after it can be placed in sequence.
            if (i == this.startIndex) {
                this.context.pager.releaseFrom(this.startIndex);
            }
            // Item 0 goes to the grid origin. Every later item is placed at the previous item's
            // row, one column past that item's last column. For example, a previous item at row 2,
            // col 1 with colSpan 2 gives place(item, 2, 3).
            if (i == 0) {
                this.context.pager.place(item, 0, 0);
            } else {
                LayoutItem previousItem = this.scheduler.view.getLayoutOf(this.context, i - 1);
                this.context.pager.place(item, previousItem.row, previousItem.colSpan + previousItem.col);
            }
            float[] bounds = this.scheduler.view.computeBounds(this.context, item.row, item.col, item.rowSpan, item.colSpan);
            // The start item animates only when forceRedraw is set; every later item is marked to
            // animate.
            boolean animate = this.forceRedraw;
            if (i != this.startIndex) {
                animate = true;
            }
            item.timestamp = this.time;
            ViewAnimator animator = new ViewAnimator(this.scheduler, this.context, item, bounds, true, this.time);
            // A 6-step animator is used for an animating item only when canRender() is false and
            // it has moved by more than the 0.99 threshold. Any other item gets a single step.
            // That item is still queued as pending if canRenderAt() is false for currentY and its
            // bounds differ exactly; otherwise it waits in the idle list.
            if (animate && !this.scheduler.canRender(this.context, item, bounds) && this.scheduler.needsRedraw(item, bounds)) {
                animator.stepsLeft = 6;
                this.pendingTasks.add(animator);
            } else {
                animator.stepsLeft = 1;
                if (!this.scheduler.canRenderAt(this.context, item, bounds, currentY) && this.scheduler.isChanged(item, bounds)) {
                    this.pendingTasks.add(animator);
                } else {
                    this.idleTasks.add(animator);
                }
            }
        }
        // Signals the view after every item of the batch has been queued.
        this.scheduler.view.onGlReset();
    }
}

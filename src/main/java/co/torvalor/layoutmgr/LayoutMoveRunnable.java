/*
 * Moves one page item toward another item's bounds over swapMode steps, reposting itself through
 * scheduleLongPressSwap until the count reaches one. On the last step the moving item takes the
 * target's bounds exactly and the target is refreshed by type, then the drag state is cleared.
 */
package co.torvalor.layoutmgr;

class LayoutMoveRunnable implements Runnable {
    final ItemDragHandler owner;
    private final AlbumPageLayout item;
    private final LayoutItem from;
    private final LayoutItem to;

    LayoutMoveRunnable(ItemDragHandler hol, AlbumPageLayout a, LayoutItem l, LayoutItem next) {
        owner = hol;
        item = a;
        from = l;
        to = next;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        // A swapMode of 0 or 1 marks the last step, which applies to.bounds directly rather than a
        // fraction of the way.
        if (owner.swapMode <= 1) {
            owner.controller.applyItemArray(item, from, to.bounds, false, false);
            if (to instanceof PhotoItem) {
                ((PhotoItem) to).refreshLayout(true);
            }
            // Photos and videos are redrawn with false and lay themselves out again. Memo and
            // blank items are redrawn with true and reloaded. Any other type is redrawn with true
            // and also ends the drag.
            if (to instanceof PhotoItem || to instanceof VideoItem) {
                owner.controller.drawItem(item, from, false);
                to.applyLayout();
            } else if (to instanceof MemoItem) {
                owner.controller.drawItem(item, from, true);
                ((MemoItem) to).scheduleUpdate(item, true, false);
            } else if (to instanceof BlankLayoutItem) {
                owner.controller.drawItem(item, from, true);
                ((BlankLayoutItem) to).reloadBlank(item, true, false, false);
            } else {
                owner.controller.drawItem(item, from, true);
                owner.finishDrag(true, true, true);
            }
            owner.clearDragState();
            owner.swapMode = 0;
        } else if (owner.swapMode > 1 && to != null) {
            // Each step covers 1/swapMode of the distance from the start edges, truncated to int.
            // Example: startLeft 0, target left 100 and swapMode 4 give left 25.
            float left = (int) (from.startLeft + (to.bounds[0] - from.startLeft)
                                / owner.swapMode);
            float top = (int) (from.startTop + (to.bounds[1] - from.startTop)
                               / owner.swapMode);
            float right = (int) (from.startRight
                                 + (to.bounds[2] - from.startRight)
                                 / owner.swapMode);
            float bottom = (int) (from.startBottom
                                  + (to.bounds[3] - from.startBottom)
                                  / owner.swapMode);
            float[] next = {
                left, top, right, bottom
            };
            owner.controller.applyItemArray(item, from, next, false, false);
            owner.controller.drawItem(item, from, true);
            // The count is reduced before rescheduling, so each later post uses a larger fraction,
            // and the final step always lands on the target bounds.
            owner.swapMode--;
            owner.scheduleLongPressSwap(item, to, from);
        }
    }
}

/*
 * Each run checks its token against ItemDragHandler's lastTapTime, so a newer tap stops an older
 * chain. pressMode counts the steps still left.
 */
package co.torvalor.layoutmgr;

/**
 * Moves an item's bounds a step closer to its target bounds and reposts
 * itself until the remaining steps run out.
 */
class LayoutStepRunnable implements Runnable {
    final ItemDragHandler owner;
    private final AlbumPageLayout item;
    private final long token;
    private final LayoutItem target;

    LayoutStepRunnable(ItemDragHandler hol, long t, LayoutItem p, AlbumPageLayout a) {
        owner = hol;
        token = t;
        target = p;
        item = a;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        // A token mismatch means a newer tap has been recorded, so this chain stops without
        // posting again.
        if (owner.lastTapTime == token) {
            // On the last step the target bounds are truncated to ints and applied exactly,
            // pressMode is reset to zero, and memo items finish their layout.
            if (owner.pressMode <= 1) {
                int left = (int) target.bounds[0];
                int top = (int) target.bounds[1];
                int right = (int) target.bounds[2];
                int bottom = (int) target.bounds[3];
                int[] bounds = {
                    left, top, right, bottom
                };
                owner.setItemBounds(item, target, bounds);
                owner.pressMode = 0;
                if (target instanceof MemoItem) {
                    target.finishLayout();
                }
            } else if (owner.pressMode > 1) {
                // Each step moves 1/pressMode of the way from dragBounds toward the target.
                // Example: dragBounds left 10, target left 70 and pressMode 3 give 30.
                int left = (int) (owner.dragBounds[0] + (target.bounds[0] - owner.dragBounds[0]) / owner.pressMode);
                int top = (int) (owner.dragBounds[1] + (target.bounds[1] - owner.dragBounds[1]) / owner.pressMode);
                int right = (int) (owner.dragBounds[2] + (target.bounds[2] - owner.dragBounds[2]) / owner.pressMode);
                int bottom = (int) (owner.dragBounds[3] + (target.bounds[3] - owner.dragBounds[3]) / owner.pressMode);
                int[] bounds = {
                    left, top, right, bottom
                };
                owner.setItemBounds(item, target, bounds);
                // The count is reduced before posting again with the same token, so the next step
                // covers a larger share of the remaining distance.
                owner.pressMode--;
                owner.postLongPressCheck(item, target, token);
            }
        }
    }
}

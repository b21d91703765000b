/*
 * Runs a delayed tap action for ItemDragHandler, and only while the controller is in state three.
 * A tap on the item that is pending edit ends editing. A tap on any other item switches to state
 * two and is handled as a click at the stored point.
 */
package co.torvalor.layoutmgr;

class DelayedSwitchRunnable implements Runnable {
    final ItemDragHandler owner;
    private final float targetX;
    private final float targetY;

    DelayedSwitchRunnable(ItemDragHandler hol, float x, float y) {
        owner = hol;
        targetX = x;
        targetY = y;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        // firstTap is set before any work, so a second run of this action does nothing until
        // something clears the flag again.
        if (!owner.firstTap) {
            owner.firstTap = true;
            if (owner.controller.isStateThree()) {
                if (owner.controller.getPendingSubIndex() == owner.controller.currentItemIndex) {
                    owner.controller.onEditEnd();
                    AlbumPageLayout page = owner.controller.getAlbum(owner.controller.currentAlbumIndex);
                    LayoutItem layoutItem = owner.controller.getLayoutOf(page,
                            owner.controller.currentItemIndex);
                    // A memo item is given a scheduled update before editing is finished, so it is
                    // refreshed for the page it belongs to.
                    if (layoutItem instanceof MemoItem) {
                        ((MemoItem) layoutItem).scheduleUpdate(page, false, true);
                    }
                    owner.controller.finishEditing(false);
                } else {
                    owner.controller.setStateTwo();
                    owner.handleItemClick(owner.controller.currentAlbumIndex,
                            owner.controller.currentItemIndex, targetX, targetY);
                }
            }
        }
    }
}

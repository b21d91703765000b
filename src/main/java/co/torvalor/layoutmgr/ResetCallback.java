/*
 * When an animation ends, clears ItemDragHandler's drag state, then finishes controller editing
 * and clears the current flag, in that order.
 */
package co.torvalor.layoutmgr;

class ResetCallback implements EndCallback {
    final ItemDragHandler owner;

    ResetCallback(ItemDragHandler holder) {
        owner = holder;
    }

    /** {@inheritDoc} */
    @Override
    public void onEnd() {
        owner.clearDragState();
        owner.controller.finishEditing(false);
        owner.controller.setCurrentFlag(false);
    }
}

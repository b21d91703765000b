/*
 * Completion hook that hands control back to ItemDragHandler by running its pending action.
 */
package co.torvalor.layoutmgr;

class FinishCallback implements EndCallback {
    final ItemDragHandler owner;

    FinishCallback(ItemDragHandler hol) {
        owner = hol;
    }

    /** {@inheritDoc} */
    @Override
    public void onEnd() {
        owner.performPendingAction();
    }
}

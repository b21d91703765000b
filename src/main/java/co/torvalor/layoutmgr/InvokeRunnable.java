/*
 * Runnable that calls ItemDragHandler.onLongPress when the handler runs it.
 */
package co.torvalor.layoutmgr;

class InvokeRunnable implements Runnable {
    final ItemDragHandler owner;

    InvokeRunnable(ItemDragHandler hol) {
        owner = hol;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        owner.onLongPress();
    }
}

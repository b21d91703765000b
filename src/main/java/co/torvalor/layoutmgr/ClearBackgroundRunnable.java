/*
 * Runnable that sets the owner's layout group background to color 0 when the handler runs it.
 */
package co.torvalor.layoutmgr;

class ClearBackgroundRunnable implements Runnable {
    final LayoutPartController owner;

    ClearBackgroundRunnable(LayoutPartController ctrl) {
        owner = ctrl;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        owner.layoutGroup.setBackgroundColor(0);
    }
}

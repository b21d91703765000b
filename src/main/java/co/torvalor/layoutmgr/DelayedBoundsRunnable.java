/*
 * Holds one delayed bounds request for LayoutPartController. scheduleSetBounds posts it with the
 * same timestamp it writes to lastPostTime.
 */
package co.torvalor.layoutmgr;

class DelayedBoundsRunnable implements Runnable {
    final LayoutPartController owner;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final long token;
    private final int mode;

    DelayedBoundsRunnable(LayoutPartController ctrl, long t, int l, int tp, int r,
            int b, int m) {
        owner = ctrl;
        token = t;
        left = l;
        top = tp;
        right = r;
        bottom = b;
        mode = m;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        // Only the most recently scheduled request is applied.
        if (token == owner.lastPostTime) {
            // Passes no photo, retry path, shadow, ensure flag or image offsets. The four edges
            // and mode fill loadImageAt's positional size, position and pad arguments in order.
            owner.loadImageAt(null, null, left, top, right, bottom, false, false, null, mode);
        }
    }
}

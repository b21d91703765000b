/*
 * ImageTransitionCallback.onCancel posts this runnable with an 888 ms delay. It calls removeItems
 * a second time for the same page and position.
 */
package co.torvalor.layoutmgr;

class DelayedShowRunnable implements Runnable {
    final ImageTransitionCallback parent;
    private final AlbumPageLayout item;
    private final int position;

    DelayedShowRunnable(ImageTransitionCallback cb, AlbumPageLayout a, int i) {
        parent = cb;
        item = a;
        position = i;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        parent.owner.removeItems(item, position, false);
    }
}

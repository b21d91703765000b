/*
 * Turns the state events of an album import transition into changes to LayoutController's
 * scrollToImported, cancelled and stopRequested flags, for one page and item position.
 */
package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.StateListener;

class ImageTransitionCallback implements StateListener {
    private final AlbumPageLayout item;
    private final int position;
    final LayoutController owner;

    ImageTransitionCallback(LayoutController ctrl, AlbumPageLayout a, int i) {
        owner = ctrl;
        item = a;
        position = i;
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        owner.scrollToImported = false;
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        // cancelled is set once LoadLayoutTask has finished, so in that case the import is
        // finalised here. Otherwise scrollToImported tells that task to finalise it.
        if (owner.cancelled) {
            owner.finishAlbumImport(item, true);
        } else {
            owner.scrollToImported = true;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCancel() {
        // Cancelling removes the items and finishes the import at once, then posts a second
        // removal.
        owner.scrollToImported = false;
        owner.stopRequested = true;
        owner.removeItems(item, position, false);
        owner.finishAlbumImport(item, true);
        owner.handler.postDelayed(new DelayedShowRunnable(this, item, position), 888);
    }
}

/*
 * Re-renders a memo's bitmap on the handler thread when its current text, spans or color differ
 * from the saved snapshot. With isRemote set, the work is placed between clearViewState() and
 * releaseViewState() on the memo's editor handle.
 */
package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;

class MemoSyncTask implements Runnable {
    final MemoItem owner;
    private final boolean isRemote;
    private final boolean checkChanged;
    private final AlbumPageLayout context;

    MemoSyncTask(MemoItem memoItem, boolean remote, boolean checkChanged, AlbumPageLayout albumPageLayout) {
        this.owner = memoItem;
        this.isRemote = remote;
        this.checkChanged = checkChanged;
        this.context = albumPageLayout;
    }

    @Override
    public void run() {
        if (this.isRemote) {
            App.dataCache.clearViewState(this.owner.handle);
        }
        // The snapshot is updated before rendering, so a second run with nothing changed is
        // skipped. The bitmap is installed and the page marked dirty only if the render produced a
        // bitmap.
        if (this.checkChanged && (!this.owner.savedText.equals(this.owner.text) || this.owner.savedWidth != this.owner.colSpan || this.owner.savedHeight != this.owner.rowSpan || this.owner.savedColorIndex != this.owner.colorIndex)) {
            this.owner.savedText = this.owner.text;
            this.owner.savedWidth = this.owner.colSpan;
            this.owner.savedHeight = this.owner.rowSpan;
            this.owner.savedColorIndex = this.owner.colorIndex;
            this.owner.refreshBitmap(this.context, "text", App.dataCache.getViewText(this.owner.handle));
            if (this.owner.bitmap != null) {
                App.layoutController.setItemBitmap(this.context, this.owner, this.owner.bitmap);
                App.layoutController.setItemIndex(this.owner, 1);
                this.context.markDirty();
            }
        }
        if (this.isRemote) {
            App.dataCache.releaseViewState(this.owner.handle);
        }
    }
}

/*
 * Runs after a memo scroll settles, as a delayed task. It re-lays out at the y-coordinate of the
 * memo's rectangle for the old scroll top. It then registers a text media item at the memo's
 * rectangle shifted vertically by newTop minus oldTop, and stores the returned id on the owning
 * MemoItem as its sourceId.
 */
package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;

class MemoAnimTask implements Runnable {
    final MemoItem owner;
    private final LayoutItem item;
    private final AlbumPageLayout layout;
    private final int oldTop;
    private final int newTop;

    MemoAnimTask(MemoItem memoItem, LayoutItem layoutItem, AlbumPageLayout albumPageLayout, int oldTop, int newTop) {
        this.owner = memoItem;
        this.item = layoutItem;
        this.layout = albumPageLayout;
        this.oldTop = oldTop;
        this.newTop = newTop;
    }

    @Override
    public void run() {
        // item must be a MemoItem, because its text is read through a cast. Both top and bottom
        // move by the same shift: with oldTop 500 and newTop 120, top 900 becomes 520 and bottom
        // 1100 becomes 720. Left and right are passed unchanged, together with the page scale and
        // the owner's color index.
        App.layoutController.maybeRelayout(this.item.getRect(this.layout, this.oldTop)[1]);
        this.owner.sourceId = App.dataCache.addMediaItem(((MemoItem) this.item).text,
                2,
                MemoItem.layoutType,
                (int) this.item.left,
                ((int) this.item.top) + (this.newTop - this.oldTop),
                (int) this.item.right,
                ((int) this.item.bottom) + (this.newTop - this.oldTop),
                App.layoutController.getPageScale(this.layout),
                this.owner.colorIndex);
    }
}

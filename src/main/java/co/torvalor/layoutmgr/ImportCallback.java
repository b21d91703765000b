/*
 * Receives the result of a camera view opened by LayoutInserter.showLayout and applies it to the
 * placeholder item that view covered. fileMode matches the flag addPageLayout used to create that
 * item, true for a PhotoItem and false for a VideoItem, which the casts below rely on.
 */
package co.torvalor.layoutmgr;

import android.graphics.Bitmap;

import com.galdador.android.lifeimage.App;

class ImportCallback
implements co.torvalor.album.ImportCallback {
    final LayoutInserter owner;
    private final boolean fileMode;
    private final LayoutItem layout;
    private final AlbumPageLayout page;

    ImportCallback(LayoutInserter layoutInserter, boolean bl, LayoutItem layoutItem, AlbumPageLayout albumPageLayout) {
        this.owner = layoutInserter;
        this.fileMode = bl;
        this.layout = layoutItem;
        this.page = albumPageLayout;
    }

    @Override
    public void onDismissed() {
        // Dismissal goes through addPage, which removes the placeholder when the camera is open,
        // and then clears the pending import count.
        this.owner.addPage(this.page, true, false, true);
        App.layoutController.importStatus.pending = 0;
    }

    @Override
    public void onImported(boolean bl, String string, String string2, Bitmap bitmap, String[] stringArray) {
        // Photo results take the returned name and effects, and the thumbnail is reloaded only
        // when effects were returned. Video results take the returned path and bitmap.
        App.dataCache.clearTaggedDelayed(this.owner.path, 0L);
        if (this.fileMode) {
            this.layout.setLabel(string2);
            ((PhotoItem)this.layout).setEffects(stringArray);
            App.layoutController.setItemName(this.page, this.layout, string2, false);
            ((PhotoItem)this.layout).refreshLayout(true);
            if (stringArray != null) {
                ((PhotoItem)this.layout).reloadThumbnail(this.page);
            }
        } else {
            ((VideoItem)this.layout).setPath(string);
            App.layoutController.setItemBitmap(this.page, this.layout, bitmap);
            ((VideoItem)this.layout).updateState(this.page, true, App.layoutController.isEditingState(), true);
        }
        App.layoutController.finishEditing(false);
        App.layoutController.handler.postDelayed(new DeferredRefreshTask(this), 288L);
        App.layoutController.importStatus.pending = 0;
    }
}

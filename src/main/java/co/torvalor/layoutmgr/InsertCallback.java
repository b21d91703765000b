/*
 * Receives the result of the camera view opened by LayoutInserter.loadPageLayout and turns it into
 * a new item on the page. x and y hold the grid values loadPageLayout used, so the new item is
 * added with the same grid.
 */
package co.torvalor.layoutmgr;

import android.graphics.Bitmap;

import co.torvalor.album.ImportCallback;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

class InsertCallback
implements ImportCallback {
    final LayoutInserter owner;
    private final AlbumPageLayout page;
    private final int x;
    private final int y;

    InsertCallback(LayoutInserter layoutInserter, AlbumPageLayout albumPageLayout, int n, int n2) {
        this.owner = layoutInserter;
        this.page = albumPageLayout;
        this.x = n;
        this.y = n2;
    }

    @Override
    public void onDismissed() {
        this.owner.addPage(this.page, true, false, true);
        App.layoutController.onGlReset();
    }

    @Override
    public void onImported(boolean bl, String string, String string2, Bitmap bitmap, String[] stringArray) {
        // The placeholder is torn down first. A path result needs a non-empty name, and a bitmap
        // result needs both a bitmap and a non-empty path; any miss shows the add_failure toast.
        this.owner.addPage(this.page, false, false, true);
        if (bl) {
            if (string2 == null || string2.isEmpty()) {
                App.layoutController.showToastResource(R.string.add_failure, false, true);
            } else {
                App.layoutController.addPathItem(this.x, this.y, string2, stringArray);
            }
        } else if (bitmap == null || string == null || string.isEmpty()) {
            App.layoutController.showToastResource(R.string.add_failure, false, true);
        } else {
            App.layoutController.addBitmapItem(this.x, this.y, string, null, bitmap, false);
        }
    }
}

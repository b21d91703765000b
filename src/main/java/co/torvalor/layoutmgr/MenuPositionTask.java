/*
 * Shows a first-time hint next to an item when run. The position comes from the item's bounds, a
 * top offset, a margin and the cache's hint offset.
 */
package co.torvalor.layoutmgr;

import co.torvalor.album.DataCache;

import com.galdador.android.lifeimage.App;

class MenuPositionTask
implements Runnable {
    final LayoutItem outer;
    private final int top;
    private final int margin;

    MenuPositionTask(LayoutItem layoutItem, int n, int n2) {
        this.outer = layoutItem;
        this.top = n;
        this.margin = n2;
    }

    @Override
    public void run() {
        App.layoutController.isChosen(3);
        // Centered above the item, or at its right edge when the page view is compact
        if (!App.layoutController.overlay.isLayoutReady()) {
            // The two vertical positions differ by 100. With bottom 600, top 50, margin 20 and
            // hint offset 10, hint 4 goes at 540 and hint 5 at 640.
            App.layoutController.showFirstTimeHint(4, (int)((this.outer.left + this.outer.right) / 2.0f), (int)(this.outer.bottom - 100.0f + (float)this.top - (float)this.margin + (float)DataCache.getHintOffset()));
        } else {
            App.layoutController.isChosen(4);
            App.layoutController.showFirstTimeHint(5, (int)this.outer.right, (int)(this.outer.bottom + (float)this.top - (float)this.margin + (float)DataCache.getHintOffset()));
        }
    }
}

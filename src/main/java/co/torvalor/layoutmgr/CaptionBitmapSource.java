/*
 * Renders an item's caption into a bitmap when the display asks for it, sized to the viewport
 * width. The result is stored on the CaptionOverlay and then wrapped with a cache key.
 */
package co.torvalor.layoutmgr;

import co.torvalor.display.BitmapLoader;
import co.torvalor.display.MyGLRenderer;
import co.torvalor.picture.BmpMgr;

import com.galdador.android.lifeimage.App;

class CaptionBitmapSource
implements BitmapLoader {
    final CaptionOverlay outer;
    private final int maxHeight;
    private final AlbumPageLayout page;

    CaptionBitmapSource(CaptionOverlay layoutItem, int n, AlbumPageLayout albumPageLayout) {
        this.outer = layoutItem;
        this.maxHeight = n;
        this.page = albumPageLayout;
    }

    @Override
    public BmpMgr load(co.torvalor.display.PhotoItem viewport) {
        int n;
        float f = 1.0f;
        if (!MyGLRenderer.fixedScale) {
            f *= MyGLRenderer.scale;
        }
        // Available width is the viewport width minus the inset on both sides, scaled unless the
        // renderer uses a fixed scale. For example, width 400, inset 10 and scale 1.5 give 570.
        int n2 = (int)(f * (float)(viewport.width - this.outer.getInset() * 2));
        this.outer.captionBitmap = CaptionOverlay.renderCaption(this.outer.caption, n2, this.maxHeight, true);
        int n3 = n2;
        if (this.outer.captionBitmap != null) {
            n3 = this.outer.captionBitmap.getWidth();
        }
        // Without a rendered bitmap, the key falls back to the requested width and maxHeight.
        if (this.outer.captionBitmap != null) {
            n = this.outer.captionBitmap.getHeight();
        } else {
            n = this.maxHeight;
        }
        // The identity check matches only the shared hint string itself. Hint bitmaps get a key
        // that carries their size, while real captions share one per-page key.
        String string = this.outer.caption == App.captionHint ? this.outer.getCacheKey(this.page, "hint_caption " + n3 + "-" + n) : this.outer.getPageCacheKey(this.page, "caption");
        return this.outer.wrapBitmap(this.outer.captionBitmap, string, true);
    }
}

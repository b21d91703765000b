/*
 * Renders an item's text, wrapped to the viewport width at the given size, into a bitmap when the
 * display asks for it. It then positions the item's text applique beside that bitmap.
 */
package co.torvalor.layoutmgr;

import android.graphics.Bitmap;

import co.torvalor.display.BitmapLoader;
import co.torvalor.picture.BmpMgr;

class TextBitmapSource
implements BitmapLoader {
    final LayoutItem outer;
    private final String text;
    private final int size;
    private final AlbumPageLayout page;
    private final int posX;
    private final int posY;
    private final int extent;
    private final boolean keepAlive;

    TextBitmapSource(LayoutItem layoutItem, String string, int n, AlbumPageLayout albumPageLayout, int n2, int n3, int n4, boolean bl) {
        this.outer = layoutItem;
        this.text = string;
        this.size = n;
        this.page = albumPageLayout;
        this.posX = n2;
        this.posY = n3;
        this.extent = n4;
        this.keepAlive = bl;
    }

    @Override
    public BmpMgr load(co.torvalor.display.PhotoItem viewport) {
        // With no viewport there is nothing to wrap against, so null is returned.
        if (viewport == null) {
            return null;
        }
        String string = this.outer.wrapText(viewport, this.text, this.size);
        // The key comes from the wrapped text, so a different wrap gets its own cache entry.
        String string2 = this.outer.getCacheKey(this.page, string);
        Bitmap bitmap = LayoutItem.renderText(string, this.size, true);
        // The second argument is inset + padding + icon size + half the width + 2. With 8, 4, 24
        // and a 100-pixel-wide bitmap, that is 88.
        this.outer.textApplique.setMargins(false, this.outer.getInset() + PhotoItem.getPadding() + LayoutItem.getIconSize() + bitmap.getWidth() / 2 + 2, this.posX, this.posY, this.extent);
        return this.outer.wrapBitmap(bitmap, string2, this.keepAlive);
    }
}
